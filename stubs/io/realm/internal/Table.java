// Stand-in for the Realm runtime, written for this project (not Realm's code).
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/** A named table: typed columns and rows kept in insertion order, each row an Object[]. */
public class Table {

	private final String name;
	private final List<String> columnNames = new ArrayList<String>();
	private final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
	final List<Object[]> rows = new ArrayList<Object[]>();

	Table(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Only called on a table without rows (initTable, or loading a file). */
	public long addColumn(ColumnType type, String columnName) {
		columnNames.add(columnName);
		columnTypes.add(type);
		return columnNames.size() - 1;
	}

	/** The proxies pass "" (no primary key), and this stand-in has no primary keys. */
	public void setPrimaryKey(String columnName) {
	}

	public long getColumnCount() {
		return columnNames.size();
	}

	public String getColumnName(long columnIndex) {
		return columnNames.get((int) columnIndex);
	}

	public ColumnType getColumnType(long columnIndex) {
		return columnTypes.get((int) columnIndex);
	}

	/** -1 when the table has no such column. */
	public long getColumnIndex(String columnName) {
		return columnNames.indexOf(columnName);
	}

	public long size() {
		return rows.size();
	}

	/** Appends a row holding each column's default value and returns its index. */
	public long addEmptyRow() {
		Object[] data = new Object[columnTypes.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = columnTypes.get(i).defaultValue;
		}
		rows.add(data);
		return rows.size() - 1;
	}

	public Row getRow(long index) {
		return new Row(this, rows.get((int) index));
	}

	/** Later rows move up by one. */
	public void remove(long index) {
		rows.remove((int) index);
	}
}
