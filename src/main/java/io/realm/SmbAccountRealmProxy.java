/*
 * Maps SmbAccount objects onto rows of the "class_SmbAccount" table in a Realm database. initTable
 * creates the ten-column table when it is absent. validateTable checks an existing table's column
 * names and types and fills the static column-index fields that every getter and setter reads, so
 * it has to run before any accessor is used. copy, copyOrUpdate and update move a plain
 * SmbAccount's values into a managed row, storing null strings as empty strings, while the two
 * JSON factories create a new row and set only the keys that carry non-null values. equals and
 * hashCode identify a proxy by Realm path, table name and row index, not by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import garratro.turboeditor.util.compat.SmbAccount;

/**
 * An instance stands for one table row. Its overridden accessors read and write that row through
 * the realm and row fields it inherits, not through any state held in the Java object.
 */
public class SmbAccountRealmProxy extends SmbAccount {

    /**
     * Column positions within the table, assigned only at the end of validateTable. They are
     * static, so every proxy uses the layout of whichever table was validated last, and until then
     * they keep the default 0.
     */
    private static long INDEX_CONNECTIONNAME;
    private static long INDEX_DOMAIN;
    private static long INDEX_HOST;
    private static long INDEX_LOCALFOLDER;
    private static long INDEX_PASSWORD;
    private static long INDEX_PORT;
    private static long INDEX_REMOTEFOLDER;
    private static long INDEX_TIMEZONE;
    private static long INDEX_USERNAME;
    private static long INDEX_ALWAYSASKFORCREDENTIALS;
    /**
     * Same names and order as the columns initTable adds; validateTable walks this list to build
     * columnIndices.
     */
    private static final List<String> FIELD_NAMES;

    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("connectionName");
        fieldNames.add("username");
        fieldNames.add("password");
        fieldNames.add("host");
        fieldNames.add("port");
        fieldNames.add("remoteFolder");
        fieldNames.add("localFolder");
        fieldNames.add("domain");
        fieldNames.add("timezone");
        fieldNames.add("alwaysAskForCredentials");
        // Wrapped as unmodifiable so getFieldNames can hand out this one shared list without
        // callers being able to change it.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Field name to column index, built afresh by each validateTable call; null before the first
     * call.
     */
    private static Map<String, Long> columnIndices;

    /**
     * Creates a fresh row and registers it in cache under the source object before copying, so the
     * caller can look up the managed copy made for each source. Null strings are stored as "", so
     * a source whose getDomain() returns null yields a row whose domain reads back as "". Port and
     * the boolean flag are copied as they are.
     */
    public static SmbAccount copy(Realm realm, SmbAccount newObject, boolean update, Map<RealmObject, RealmObject> cache) {
        SmbAccount realmObject = realm.createObject(SmbAccount.class);
        cache.put(newObject, (RealmObject)realmObject);
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setDomain(newObject.getDomain() != null ? newObject.getDomain() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * Returns the argument itself only when it is already attached to a Realm whose path equals
     * this Realm's path. An unattached object (realm is null) or one from a Realm at another path
     * gets a new row through copy.
     */
    public static SmbAccount copyOrUpdate(Realm realm, SmbAccount object, boolean update, Map<RealmObject, RealmObject> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Always creates a new row, even when update is true, then sets only the keys that are present
     * and not JSON null, because org.json's isNull is true for a missing key as well. For
     * {"host":"srv","port":445,"domain":null} only host and port are set, and every other column
     * keeps its initial value. A value that getInt or getBoolean cannot convert throws
     * JSONException after the row already exists.
     */
    public static SmbAccount createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        SmbAccount obj = realm.createObject(SmbAccount.class);
        if (!json.isNull("connectionName")) {
            obj.setConnectionName((String) json.getString("connectionName"));
        }
        if (!json.isNull("username")) {
            obj.setUsername((String) json.getString("username"));
        }
        if (!json.isNull("password")) {
            obj.setPassword((String) json.getString("password"));
        }
        if (!json.isNull("host")) {
            obj.setHost((String) json.getString("host"));
        }
        if (!json.isNull("port")) {
            obj.setPort((int) json.getInt("port"));
        }
        if (!json.isNull("remoteFolder")) {
            obj.setRemoteFolder((String) json.getString("remoteFolder"));
        }
        if (!json.isNull("localFolder")) {
            obj.setLocalFolder((String) json.getString("localFolder"));
        }
        if (!json.isNull("domain")) {
            obj.setDomain((String) json.getString("domain"));
        }
        if (!json.isNull("timezone")) {
            obj.setTimezone((String) json.getString("timezone"));
        }
        if (!json.isNull("alwaysAskForCredentials")) {
            obj.setAlwaysAskForCredentials((boolean) json.getBoolean("alwaysAskForCredentials"));
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a newly created row. If a key appears twice, the
     * later value overwrites the earlier one, because each match sets the column again.
     */
    public static SmbAccount createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        SmbAccount obj = realm.createObject(SmbAccount.class);
        // beginObject and the later endObject consume the braces, which leaves the reader
        // positioned just after this object for the caller.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Known fields with a non-null value are set; everything else is skipped.
            if (name.equals("connectionName") && reader.peek() != JsonToken.NULL) {
                obj.setConnectionName((String) reader.nextString());
            } else if (name.equals("username") && reader.peek() != JsonToken.NULL) {
                obj.setUsername((String) reader.nextString());
            } else if (name.equals("password") && reader.peek() != JsonToken.NULL) {
                obj.setPassword((String) reader.nextString());
            } else if (name.equals("host") && reader.peek() != JsonToken.NULL) {
                obj.setHost((String) reader.nextString());
            } else if (name.equals("port") && reader.peek() != JsonToken.NULL) {
                // nextInt fails when the value is not a number that fits exactly in an int, so a
                // port such as 445.5 ends the read with an exception.
                obj.setPort((int) reader.nextInt());
            } else if (name.equals("remoteFolder") && reader.peek() != JsonToken.NULL) {
                obj.setRemoteFolder((String) reader.nextString());
            } else if (name.equals("localFolder") && reader.peek() != JsonToken.NULL) {
                obj.setLocalFolder((String) reader.nextString());
            } else if (name.equals("domain") && reader.peek() != JsonToken.NULL) {
                obj.setDomain((String) reader.nextString());
            } else if (name.equals("timezone") && reader.peek() != JsonToken.NULL) {
                obj.setTimezone((String) reader.nextString());
            } else if (name.equals("alwaysAskForCredentials") && reader.peek() != JsonToken.NULL) {
                obj.setAlwaysAskForCredentials((boolean) reader.nextBoolean());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns the shared map itself, which is null until validateTable has run.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * When the table is absent, adds the ten columns in FIELD_NAMES order, so a new table has them
     * at indices 0 to 9. When the table already exists, it is returned without any check; that
     * check is validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_SmbAccount")) {
            Table table = transaction.getTable("class_SmbAccount");
            table.addColumn(ColumnType.STRING, "connectionName");
            table.addColumn(ColumnType.STRING, "username");
            table.addColumn(ColumnType.STRING, "password");
            table.addColumn(ColumnType.STRING, "host");
            table.addColumn(ColumnType.INTEGER, "port");
            table.addColumn(ColumnType.STRING, "remoteFolder");
            table.addColumn(ColumnType.STRING, "localFolder");
            table.addColumn(ColumnType.STRING, "domain");
            table.addColumn(ColumnType.STRING, "timezone");
            table.addColumn(ColumnType.BOOLEAN, "alwaysAskForCredentials");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_SmbAccount");
    }

    /**
     * Overwrites every column of an already managed object with newObject's values, using the same
     * null-to-"" rule as copy, and returns the same managed object.
     */
    static SmbAccount update(Realm realm, SmbAccount realmObject, SmbAccount newObject, Map<RealmObject, RealmObject> cache) {
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setDomain(newObject.getDomain() != null ? newObject.getDomain() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * Checks run in a fixed order. A missing table throws RealmMigrationNeededException, a wrong
     * column count or a missing or mistyped column throws IllegalStateException, and only after
     * all of them pass are columnIndices and the INDEX_ fields rebuilt.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SmbAccount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The SmbAccount class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_SmbAccount");
        // The count must be exactly 10, so a table with an extra column is rejected just as one
        // with a missing column is.
        if (table.getColumnCount() != 10) {
            throw new IllegalStateException("Column count does not match");
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Reads the name and type of columns 0 to 9 by position into a map, so the checks that
        // follow do not depend on the order of the columns. A table whose "port" column has type
        // STRING fails at the port type check.
        for (long i = 0; i < 10; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        if (!columnTypes.containsKey("connectionName")) {
            throw new IllegalStateException("Missing column 'connectionName'");
        }
        if (columnTypes.get("connectionName") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'connectionName'");
        }

        if (!columnTypes.containsKey("username")) {
            throw new IllegalStateException("Missing column 'username'");
        }
        if (columnTypes.get("username") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'username'");
        }

        if (!columnTypes.containsKey("password")) {
            throw new IllegalStateException("Missing column 'password'");
        }
        if (columnTypes.get("password") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'password'");
        }

        if (!columnTypes.containsKey("host")) {
            throw new IllegalStateException("Missing column 'host'");
        }
        if (columnTypes.get("host") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'host'");
        }

        if (!columnTypes.containsKey("port")) {
            throw new IllegalStateException("Missing column 'port'");
        }
        if (columnTypes.get("port") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'port'");
        }

        if (!columnTypes.containsKey("remoteFolder")) {
            throw new IllegalStateException("Missing column 'remoteFolder'");
        }
        if (columnTypes.get("remoteFolder") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'remoteFolder'");
        }

        if (!columnTypes.containsKey("localFolder")) {
            throw new IllegalStateException("Missing column 'localFolder'");
        }
        if (columnTypes.get("localFolder") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'localFolder'");
        }

        if (!columnTypes.containsKey("domain")) {
            throw new IllegalStateException("Missing column 'domain'");
        }
        if (columnTypes.get("domain") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'domain'");
        }

        if (!columnTypes.containsKey("timezone")) {
            throw new IllegalStateException("Missing column 'timezone'");
        }
        if (columnTypes.get("timezone") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'timezone'");
        }

        if (!columnTypes.containsKey("alwaysAskForCredentials")) {
            throw new IllegalStateException("Missing column 'alwaysAskForCredentials'");
        }
        if (columnTypes.get("alwaysAskForCredentials") != ColumnType.BOOLEAN) {
            throw new IllegalStateException("Invalid type 'boolean' for column 'alwaysAskForCredentials'");
        }

        // getColumnIndex returns -1 for a name the table lacks; such a field aborts validation
        // before any INDEX_ field is changed.
        columnIndices = new HashMap<String, Long>();
        for(String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type SmbAccount");
            }
            columnIndices.put(fieldName, index);
        }

        // Each index is looked up by name rather than assumed from position, so a table whose
        // columns were created in another order still maps correctly.
        INDEX_CONNECTIONNAME = table.getColumnIndex("connectionName");
        INDEX_USERNAME = table.getColumnIndex("username");
        INDEX_PASSWORD = table.getColumnIndex("password");
        INDEX_HOST = table.getColumnIndex("host");
        INDEX_PORT = table.getColumnIndex("port");
        INDEX_REMOTEFOLDER = table.getColumnIndex("remoteFolder");
        INDEX_LOCALFOLDER = table.getColumnIndex("localFolder");
        INDEX_DOMAIN = table.getColumnIndex("domain");
        INDEX_TIMEZONE = table.getColumnIndex("timezone");
        INDEX_ALWAYSASKFORCREDENTIALS = table.getColumnIndex("alwaysAskForCredentials");

    }

    /**
     * Two proxies are equal when they have the same class, the same Realm file path, the same
     * table name and the same row index. Two proxies for the same row obtained from separate Realm
     * instances on one file therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SmbAccountRealmProxy aSmbAccount = (SmbAccountRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aSmbAccount.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aSmbAccount.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aSmbAccount.row.getIndex()) return false;

        return true;
    }

    @Override
    public String getConnectionName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_CONNECTIONNAME);
    }

    @Override
    public String getDomain() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_DOMAIN);
    }

    @Override
    public String getHost() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_HOST);
    }

    @Override
    public String getLocalFolder() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_LOCALFOLDER);
    }

    @Override
    public String getPassword() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_PASSWORD);
    }

    /**
     * The column stores a long that is narrowed to int, so a stored 4294967297 would read back as
     * 1.
     */
    @Override
    public int getPort() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_PORT);
    }

    @Override
    public String getRemoteFolder() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_REMOTEFOLDER);
    }

    @Override
    public String getTimezone() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_TIMEZONE);
    }

    @Override
    public String getUsername() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_USERNAME);
    }

    /**
     * Combines the same three values that equals compares, so equal proxies always produce equal
     * hash codes.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XORing its high half into its low half. An
        // index of 5 has a zero high half and contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean isAlwaysAskForCredentials() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(INDEX_ALWAYSASKFORCREDENTIALS);
    }

    @Override
    public void setAlwaysAskForCredentials(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ALWAYSASKFORCREDENTIALS, (boolean) value);
    }

    @Override
    public void setConnectionName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CONNECTIONNAME, (java.lang.String) value);
    }

    @Override
    public void setDomain(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DOMAIN, (java.lang.String) value);
    }

    @Override
    public void setHost(String value) {
        realm.checkIfValid();
        row.setString(INDEX_HOST, (java.lang.String) value);
    }

    @Override
    public void setLocalFolder(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LOCALFOLDER, (java.lang.String) value);
    }

    @Override
    public void setPassword(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PASSWORD, (java.lang.String) value);
    }

    /**
     * Widening to long means every int port, negative values included, is stored exactly.
     */
    @Override
    public void setPort(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_PORT, (long) value);
    }

    @Override
    public void setRemoteFolder(String value) {
        realm.checkIfValid();
        row.setString(INDEX_REMOTEFOLDER, (java.lang.String) value);
    }

    @Override
    public void setTimezone(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TIMEZONE, (java.lang.String) value);
    }

    @Override
    public void setUsername(String value) {
        realm.checkIfValid();
        row.setString(INDEX_USERNAME, (java.lang.String) value);
    }

    /**
     * Returns "Invalid object" before any getter runs, because each getter calls
     * realm.checkIfValid. Otherwise it produces text such as "SmbAccount =
     * [{connectionName:home},{username:u},...,{alwaysAskForCredentials:false}]", with fields in
     * the same order as FIELD_NAMES.
     */
    @Override
    public String toString() {
        if (!isValid()) return "Invalid object";
        StringBuilder stringBuilder = new StringBuilder("SmbAccount = [");
        stringBuilder.append("{connectionName:");
        stringBuilder.append(getConnectionName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{username:");
        stringBuilder.append(getUsername());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{password:");
        stringBuilder.append(getPassword());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{host:");
        stringBuilder.append(getHost());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{port:");
        stringBuilder.append(getPort());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{remoteFolder:");
        stringBuilder.append(getRemoteFolder());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{localFolder:");
        stringBuilder.append(getLocalFolder());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{domain:");
        stringBuilder.append(getDomain());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timezone:");
        stringBuilder.append(getTimezone());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alwaysAskForCredentials:");
        stringBuilder.append(isAlwaysAskForCredentials());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

}
