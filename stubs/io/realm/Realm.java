// Stand-in for the Realm runtime, written for this project (not Realm's code).
package io.realm;

import android.content.Context;
import android.util.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import io.realm.exceptions.RealmException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Row;
import io.realm.internal.Table;

/**
 * A Realm file opened by one caller. All instances open on the same path share one in-memory
 * ImplicitTransaction, so their rows are the same; when the last of them closes it is dropped, and
 * the next getInstance reads the file again. Model classes are bound to their generated proxies
 * (io.realm.<Model>RealmProxy) by name.
 */
public class Realm {

	private static final Map<String, List<Realm>> OPEN = new HashMap<String, List<Realm>>();

	private final ImplicitTransaction transaction;
	private final Set<Class<?>> validated = new HashSet<Class<?>>();
	boolean closed;

	private Realm(ImplicitTransaction transaction) {
		this.transaction = transaction;
	}

	/** Opens default.realm in the app's files directory. */
	public static synchronized Realm getInstance(Context context) {
		String path = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
		List<Realm> open = OPEN.get(path);
		if (open == null) {
			open = new ArrayList<Realm>();
			OPEN.put(path, open);
		}
		Realm realm = new Realm(open.isEmpty() ? new ImplicitTransaction(path) : open.get(0).transaction);
		open.add(realm);
		return realm;
	}

	public String getPath() {
		return transaction.getPath();
	}

	public void close() {
		synchronized (Realm.class) {
			List<Realm> open = OPEN.get(getPath());
			if (!closed && open.remove(this) && open.isEmpty()) {
				OPEN.remove(getPath());
			}
			closed = true;
		}
	}

	void checkIfValid() {
		if (closed) {
			throw new IllegalStateException("This Realm instance has already been closed");
		}
	}

	public void beginTransaction() {
		checkIfValid();
		transaction.beginWrite();
	}

	/** Writes every table to the file. */
	public void commitTransaction() {
		checkIfValid();
		transaction.commit();
	}

	/** Undoes every row created, changed or removed since beginTransaction. */
	public void cancelTransaction() {
		checkIfValid();
		transaction.rollback();
	}

	public <E extends RealmObject> E createObject(Class<E> clazz) {
		Table table = table(clazz);
		return bind(clazz, table.getRow(table.addEmptyRow()));
	}

	public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
		checkIfValid();
		return new RealmQuery<E>(this, clazz);
	}

	public <E extends RealmObject> E createObjectFromJson(Class<E> clazz, JSONObject json) {
		checkIfValid();
		try {
			return new RealmJsonImpl().createOrUpdateUsingJsonObject(clazz, this, json, false);
		} catch (JSONException e) {
			throw new RealmException("Could not map Json", e);
		}
	}

	/** The stream holds one JSON object. */
	public <E extends RealmObject> E createObjectFromJson(Class<E> clazz, InputStream inputStream) throws IOException {
		checkIfValid();
		try (JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"))) {
			return new RealmJsonImpl().createUsingJsonStream(clazz, this, reader);
		}
	}

	/** Returns a managed copy of object, or object itself when it is already managed by this file. */
	@SuppressWarnings("unchecked")
	public <E extends RealmObject> E copyToRealm(E object) {
		checkIfValid();
		Class<?> model = object.realm != null ? object.getClass().getSuperclass() : object.getClass();
		return (E) invoke(model, "copyOrUpdate", new Class<?>[] {Realm.class, model, boolean.class, Map.class},
				this, object, false, new HashMap<RealmObject, RealmObject>());
	}

	/** The model's table, running the proxy's initTable and validateTable on its first use here. */
	Table table(Class<? extends RealmObject> clazz) {
		checkIfValid();
		if (!validated.contains(clazz)) {
			Class<?>[] types = {ImplicitTransaction.class};
			invoke(clazz, "initTable", types, transaction);
			invoke(clazz, "validateTable", types, transaction);
			validated.add(clazz);
		}
		return transaction.getTable("class_" + clazz.getSimpleName());
	}

	/** A new proxy of the model bound to row. */
	<E extends RealmObject> E bind(Class<E> clazz, Row row) {
		try {
			E object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
			object.realm = this;
			object.row = row;
			return object;
		} catch (ReflectiveOperationException e) {
			throw new RealmException("Could not create the proxy for " + clazz, e);
		}
	}

	private static Class<?> proxyClass(Class<?> model) {
		try {
			return Class.forName("io.realm." + model.getSimpleName() + "RealmProxy");
		} catch (ClassNotFoundException e) {
			throw new RealmException("Could not find the generated proxy class for " + model, e);
		}
	}

	/** Calls a static method of the model's proxy; exceptions it throws come out unchanged. */
	private static Object invoke(Class<?> model, String method, Class<?>[] types, Object... args) {
		try {
			return proxyClass(model).getMethod(method, types).invoke(null, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new RealmException(method + " failed for " + model, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RealmException("Could not call " + method + " for " + model, e);
		}
	}
}
