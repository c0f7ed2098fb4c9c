// Stand-in for the Realm runtime, written for this project (not Realm's code).
package io.realm;

public class RealmQuery<E extends RealmObject> {

	private final Realm realm;
	private final Class<E> clazz;

	RealmQuery(Realm realm, Class<E> clazz) {
		this.realm = realm;
		this.clazz = clazz;
	}

	/** Every row of the model's table, in insertion order. */
	public RealmResults<E> findAll() {
		return new RealmResults<E>(realm, clazz);
	}
}
