// Stand-in for the Realm runtime, written for this project (not Realm's code).
package io.realm.internal;

import android.util.JsonReader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import io.realm.Realm;
import io.realm.RealmObject;

/** Creates model objects from JSON; implemented by the generated io.realm.RealmJsonImpl. */
public interface RealmJson {

	<E extends RealmObject> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
			throws JSONException;

	<E extends RealmObject> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException;
}
