// Stand-in for the Realm runtime, written for this project (not Realm's code).
package io.realm.internal;

/**
 * One row of a table. It holds the row's data array rather than a position, so it stays on the
 * same row when earlier rows are removed; getIndex is -1 once the row itself is gone.
 */
public class Row {

	private final Table table;
	private final Object[] data;

	Row(Table table, Object[] data) {
		this.table = table;
		this.data = data;
	}

	public Table getTable() {
		return table;
	}

	public long getIndex() {
		return table.rows.indexOf(data);
	}

	public String getString(long columnIndex) {
		return (String) data[(int) columnIndex];
	}

	/** Like Realm of that time, string columns do not take null. */
	public void setString(long columnIndex, String value) {
		if (value == null) {
			throw new IllegalArgumentException("Null String is not allowed.");
		}
		data[(int) columnIndex] = value;
	}

	public long getLong(long columnIndex) {
		return (Long) data[(int) columnIndex];
	}

	public void setLong(long columnIndex, long value) {
		data[(int) columnIndex] = value;
	}

	public boolean getBoolean(long columnIndex) {
		return (Boolean) data[(int) columnIndex];
	}

	public void setBoolean(long columnIndex, boolean value) {
		data[(int) columnIndex] = value;
	}
}
