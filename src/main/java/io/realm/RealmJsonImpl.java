/*
 * Turns JSON into stored account objects by handing the requested class to one of three proxy
 * classes, for SmbAccount, SftpAccount or FtpAccount, and each proxy does its own parsing. One
 * method takes an already parsed org.json object and passes the update flag along. The other reads
 * from a streaming android JsonReader. Both throw RealmException for any other class.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.exceptions.RealmException;
import io.realm.internal.RealmJson;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.SftpAccount;
import garratro.turboeditor.util.compat.SmbAccount;

// package private
class RealmJsonImpl implements RealmJson {

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
            throws JSONException {
        E obj = null;
        // Matching uses equals on the Class objects, so only these three exact classes are
        // recognised. A subclass of SmbAccount, a generated proxy class included, falls through to
        // the exception.
        if (clazz.equals(SmbAccount.class)) {
            obj = (E) SmbAccountRealmProxy.createOrUpdateUsingJsonObject(realm, json, update);
        } else if (clazz.equals(SftpAccount.class)) {
            obj = (E) SftpAccountRealmProxy.createOrUpdateUsingJsonObject(realm, json, update);
        } else if (clazz.equals(FtpAccount.class)) {
            obj = (E) FtpAccountRealmProxy.createOrUpdateUsingJsonObject(realm, json, update);
        } else {
            // realm object is not included in the model
			throw new RealmException("Could not find the generated proxy class for " + clazz);
        }
        return obj;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)		throws IOException {
        E obj = null;

        // Same dispatch as above. Read errors from the proxies reach the caller as the IOException
        // this method declares.
        if (clazz.equals(SmbAccount.class)) {
            obj = (E) SmbAccountRealmProxy.createUsingJsonStream(realm, reader);
        } else if (clazz.equals(SftpAccount.class)) {
            obj = (E) SftpAccountRealmProxy.createUsingJsonStream(realm, reader);
        } else if (clazz.equals(FtpAccount.class)) {
            obj = (E) FtpAccountRealmProxy.createUsingJsonStream(realm, reader);
        }else {
            // realm object is not included in the model
			throw new RealmException("Could not find the generated proxy class for " + clazz);
        }
        return obj;
    }
}
