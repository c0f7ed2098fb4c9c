// Stand-in for the Realm runtime, written for this project (not Realm's code).
package io.realm.internal;

/** The column types the generated proxies use, each with the value a new row starts with. */
public enum ColumnType {
	BOOLEAN(false), INTEGER(0L), STRING("");

	final Object defaultValue;

	ColumnType(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
}
