// Stand-in for the Realm runtime, written for this project (not Realm's code).
package io.realm.exceptions;

/** The stored schema does not match a model class. */
public class RealmMigrationNeededException extends RuntimeException {

	public RealmMigrationNeededException(String path, String message) {
		super(message + " (" + path + ")");
	}
}
