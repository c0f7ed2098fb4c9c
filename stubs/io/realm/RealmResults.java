// Stand-in for the Realm runtime, written for this project (not Realm's code).
package io.realm;

import java.util.AbstractList;

import io.realm.internal.Table;

/** A live view of a model's table: removals and new rows show up at once. */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

	private final Realm realm;
	private final Class<E> clazz;
	private final Table table;

	RealmResults(Realm realm, Class<E> clazz) {
		this.realm = realm;
		this.clazz = clazz;
		this.table = realm.table(clazz);
	}

	@Override
	public E get(int location) {
		realm.checkIfValid();
		return realm.bind(clazz, table.getRow(location));
	}

	@Override
	public int size() {
		realm.checkIfValid();
		return (int) table.size();
	}
}
