// Stand-in for the Realm runtime, written for this project (not Realm's code).
package io.realm.exceptions;

public class RealmException extends RuntimeException {

	public RealmException(String message) {
		super(message);
	}

	public RealmException(String message, Throwable cause) {
		super(message, cause);
	}
}
