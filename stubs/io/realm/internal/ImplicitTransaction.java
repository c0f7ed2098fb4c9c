// Stand-in for the Realm runtime, written for this project (not Realm's code).
package io.realm.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.exceptions.RealmException;

/**
 * The tables of one Realm file, loaded from it when created and written back whole on commit.
 * The file holds the table count, then per table its name, its columns (name and type name), its
 * row count and the rows' values, all through DataOutputStream. beginWrite records the rows so
 * that rollback can restore them, keeping the row objects handed out before beginWrite valid.
 */
public class ImplicitTransaction {

	private final String path;
	private final Map<String, Table> tables = new LinkedHashMap<String, Table>();
	private Map<Table, List<Object[]>> savedRows;
	private Map<Object[], Object[]> savedValues;

	public ImplicitTransaction(String path) {
		this.path = path;
		if (!new File(path).exists()) {
			return;
		}
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
			for (int t = in.readInt(); t > 0; t--) {
				Table table = getTable(in.readUTF());
				for (int c = in.readInt(); c > 0; c--) {
					String name = in.readUTF();
					table.addColumn(ColumnType.valueOf(in.readUTF()), name);
				}
				for (int r = in.readInt(); r > 0; r--) {
					Object[] data = table.rows.get((int) table.addEmptyRow());
					for (int c = 0; c < data.length; c++) {
						switch (table.getColumnType(c)) {
							case STRING: data[c] = in.readUTF(); break;
							case INTEGER: data[c] = in.readLong(); break;
							default: data[c] = in.readBoolean();
						}
					}
				}
			}
		} catch (IOException e) {
			throw new RealmException("Could not read " + path, e);
		}
	}

	public String getPath() {
		return path;
	}

	public boolean hasTable(String name) {
		return tables.containsKey(name);
	}

	/** Creates an empty table, without columns, when there is none of that name. */
	public Table getTable(String name) {
		Table table = tables.get(name);
		if (table == null) {
			table = new Table(name);
			tables.put(name, table);
		}
		return table;
	}

	public void beginWrite() {
		savedRows = new HashMap<Table, List<Object[]>>();
		savedValues = new IdentityHashMap<Object[], Object[]>();
		for (Table table : tables.values()) {
			savedRows.put(table, new ArrayList<Object[]>(table.rows));
			for (Object[] data : table.rows) {
				savedValues.put(data, data.clone());
			}
		}
	}

	/** Puts back the rows and values recorded by beginWrite; tables created since are left empty. */
	public void rollback() {
		for (Table table : tables.values()) {
			table.rows.clear();
			if (savedRows.containsKey(table)) {
				table.rows.addAll(savedRows.get(table));
			}
		}
		for (Map.Entry<Object[], Object[]> saved : savedValues.entrySet()) {
			System.arraycopy(saved.getValue(), 0, saved.getKey(), 0, saved.getKey().length);
		}
		savedRows = null;
		savedValues = null;
	}

	public void commit() {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
			out.writeInt(tables.size());
			for (Table table : tables.values()) {
				out.writeUTF(table.getName());
				out.writeInt((int) table.getColumnCount());
				for (int c = 0; c < table.getColumnCount(); c++) {
					out.writeUTF(table.getColumnName(c));
					out.writeUTF(table.getColumnType(c).name());
				}
				out.writeInt(table.rows.size());
				for (Object[] data : table.rows) {
					for (int c = 0; c < data.length; c++) {
						switch (table.getColumnType(c)) {
							case STRING: out.writeUTF((String) data[c]); break;
							case INTEGER: out.writeLong((Long) data[c]); break;
							default: out.writeBoolean((Boolean) data[c]);
						}
					}
				}
			}
		} catch (IOException e) {
			throw new RealmException("Could not write " + path, e);
		}
		savedRows = null;
		savedValues = null;
	}
}
