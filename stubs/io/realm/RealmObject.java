// Stand-in for the Realm runtime, written for this project (not Realm's code).
package io.realm;

import io.realm.internal.Row;

/**
 * Base of the model classes. A plain instance has no realm and no row; a managed one is a
 * generated proxy whose accessors go through row.
 */
public abstract class RealmObject {

	protected Realm realm;
	protected Row row;

	/** Deletes the row; the rows after it move up, so findAll keeps its order. */
	public void removeFromRealm() {
		realm.checkIfValid();
		row.getTable().remove(row.getIndex());
	}

	public boolean isValid() {
		return row != null && !realm.closed && row.getIndex() >= 0;
	}
}
