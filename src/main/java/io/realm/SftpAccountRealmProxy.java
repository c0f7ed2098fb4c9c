/*
 * Maps the SftpAccount model onto a table named class_SftpAccount. initTable creates the thirteen
 * columns, and validateTable checks an existing table and fills the static column-index fields.
 * The overriding accessors then read and write those columns on the inherited row. The INDEX_
 * fields are static and start at zero, so validateTable must run before any accessor is used, or
 * every accessor would address column 0. New rows come from realm.createObject and are filled from
 * an org.json object, a streaming JsonReader, or the getters of an existing SftpAccount. Equality
 * and hashing identify an object by realm path, table name and row index, not by field values.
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

import garratro.turboeditor.util.compat.SftpAccount;

/**
 * No field state lives in this subclass. Each overridden getter and setter goes straight to the
 * table column for its field on row, so two proxies on the same row always see the same values.
 */
public class SftpAccountRealmProxy extends SftpAccount {

    /**
     * One static column position per field. These are assigned only at the end of validateTable,
     * and each holds the default 0 until then.
     */
    private static long INDEX_CONNECTIONNAME;

    private static long INDEX_USERNAME;

    private static long INDEX_PASSWORD;

    private static long INDEX_HOST;

    private static long INDEX_PORT;

    private static long INDEX_REMOTEFOLDER;

    private static long INDEX_LOCALFOLDER;

    private static long INDEX_PRIVATEKEYPATH;

    private static long INDEX_USEPASSPHRASE;

    private static long INDEX_PASSPHRASE;

    private static long INDEX_CHARSET;

    private static long INDEX_TIMEZONE;

    private static long INDEX_ALWAYSASKFORCREDENTIALS;

    /**
     * Field names in the same order as the columns added by initTable. validateTable walks this
     * list to build columnIndices. The list is wrapped as unmodifiable, so callers of
     * getFieldNames cannot change it.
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
        fieldNames.add("privateKeyPath");
        fieldNames.add("usePassphrase");
        fieldNames.add("passphrase");
        fieldNames.add("charset");
        fieldNames.add("timezone");
        fieldNames.add("alwaysAskForCredentials");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Maps each field name to its column position. It is null until validateTable runs, and each
     * validateTable call replaces it with a fresh map.
     */
    private static Map<String, Long> columnIndices;

    @Override
    public String getConnectionName() {
        // Every accessor runs realm.checkIfValid first and only then touches row, at the column
        // position chosen by validateTable.
        realm.checkIfValid();
        return row.getString(INDEX_CONNECTIONNAME);
    }

    @Override
    public void setConnectionName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CONNECTIONNAME, value);
    }

    @Override
    public String getUsername() {
        realm.checkIfValid();
        return row.getString(INDEX_USERNAME);
    }

    @Override
    public void setUsername(String value) {
        realm.checkIfValid();
        row.setString(INDEX_USERNAME, value);
    }

    @Override
    public String getPassword() {
        realm.checkIfValid();
        return row.getString(INDEX_PASSWORD);
    }

    @Override
    public void setPassword(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PASSWORD, value);
    }

    @Override
    public String getHost() {
        realm.checkIfValid();
        return row.getString(INDEX_HOST);
    }

    @Override
    public void setHost(String value) {
        realm.checkIfValid();
        row.setString(INDEX_HOST, value);
    }

    @Override
    public int getPort() {
        realm.checkIfValid();
        // The column holds a long, and the int cast keeps only its low 32 bits. That round-trips
        // every value setPort writes, because setPort widens an int: 8022 is stored as 8022L and
        // read back as 8022.
        return (int) row.getLong(INDEX_PORT);
    }

    @Override
    public void setPort(int value) {
        realm.checkIfValid();
        // Widening int to long is lossless, so any port value, negative ones included, is stored
        // exactly.
        row.setLong(INDEX_PORT, (long) value);
    }

    @Override
    public String getRemoteFolder() {
        realm.checkIfValid();
        return row.getString(INDEX_REMOTEFOLDER);
    }

    @Override
    public void setRemoteFolder(String value) {
        realm.checkIfValid();
        row.setString(INDEX_REMOTEFOLDER, value);
    }

    @Override
    public String getLocalFolder() {
        realm.checkIfValid();
        return row.getString(INDEX_LOCALFOLDER);
    }

    @Override
    public void setLocalFolder(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LOCALFOLDER, value);
    }

    @Override
    public String getPrivateKeyPath() {
        realm.checkIfValid();
        return row.getString(INDEX_PRIVATEKEYPATH);
    }

    @Override
    public void setPrivateKeyPath(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PRIVATEKEYPATH, value);
    }

    @Override
    public boolean isUsePassphrase() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_USEPASSPHRASE);
    }

    @Override
    public void setUsePassphrase(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_USEPASSPHRASE, value);
    }

    @Override
    public String getPassphrase() {
        realm.checkIfValid();
        return row.getString(INDEX_PASSPHRASE);
    }

    @Override
    public void setPassphrase(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PASSPHRASE, value);
    }

    @Override
    public String getCharset() {
        realm.checkIfValid();
        return row.getString(INDEX_CHARSET);
    }

    @Override
    public void setCharset(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CHARSET, value);
    }

    @Override
    public String getTimezone() {
        realm.checkIfValid();
        return row.getString(INDEX_TIMEZONE);
    }

    @Override
    public void setTimezone(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TIMEZONE, value);
    }

    @Override
    public boolean isAlwaysAskForCredentials() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_ALWAYSASKFORCREDENTIALS);
    }

    @Override
    public void setAlwaysAskForCredentials(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ALWAYSASKFORCREDENTIALS, value);
    }

    /**
     * Creates class_SftpAccount with thirteen columns in FIELD_NAMES order when the table is
     * absent. An existing table is returned untouched and unchecked, leaving the schema checks to
     * validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SftpAccount")) {
            // hasTable has just reported this name absent, and columns are then added to the
            // result, so getTable yields a new empty table here.
            Table table = transaction.getTable("class_SftpAccount");
            table.addColumn(ColumnType.STRING, "connectionName");
            table.addColumn(ColumnType.STRING, "username");
            table.addColumn(ColumnType.STRING, "password");
            table.addColumn(ColumnType.STRING, "host");
            table.addColumn(ColumnType.INTEGER, "port");
            table.addColumn(ColumnType.STRING, "remoteFolder");
            table.addColumn(ColumnType.STRING, "localFolder");
            table.addColumn(ColumnType.STRING, "privateKeyPath");
            table.addColumn(ColumnType.BOOLEAN, "usePassphrase");
            table.addColumn(ColumnType.STRING, "passphrase");
            table.addColumn(ColumnType.STRING, "charset");
            table.addColumn(ColumnType.STRING, "timezone");
            table.addColumn(ColumnType.BOOLEAN, "alwaysAskForCredentials");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_SftpAccount");
    }

    /**
     * Fails with RealmMigrationNeededException when the table or a field's column is absent. Fails
     * with IllegalStateException when the column count is not exactly 13 or a column is missing or
     * has the wrong type. The INDEX_ fields are assigned only after every check and lookup has
     * passed.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SftpAccount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The SftpAccount class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_SftpAccount");
        // The count is checked before the type map is built, because the loop below reads exactly
        // 13 column positions. A table with 12 or 14 columns stops here.
        if (table.getColumnCount() != 13) {
            throw new IllegalStateException("Column count does not match");
        }
        // The map is keyed by column name, so the checks below do not depend on column order. A
        // table whose columns were added in a different order still passes.
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Reads positions 0 through 12, which given the count check above is every column.
        for (long i = 0; i < 13; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }
        // Each field gets two checks, first presence and then type. The expected type is the
        // ColumnType initTable gives it: STRING for most fields, INTEGER for port, BOOLEAN for the
        // two flags.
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
        if (!columnTypes.containsKey("privateKeyPath")) {
            throw new IllegalStateException("Missing column 'privateKeyPath'");
        }
        if (columnTypes.get("privateKeyPath") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'privateKeyPath'");
        }
        if (!columnTypes.containsKey("usePassphrase")) {
            throw new IllegalStateException("Missing column 'usePassphrase'");
        }
        if (columnTypes.get("usePassphrase") != ColumnType.BOOLEAN) {
            throw new IllegalStateException("Invalid type 'boolean' for column 'usePassphrase'");
        }
        if (!columnTypes.containsKey("passphrase")) {
            throw new IllegalStateException("Missing column 'passphrase'");
        }
        if (columnTypes.get("passphrase") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'passphrase'");
        }
        if (!columnTypes.containsKey("charset")) {
            throw new IllegalStateException("Missing column 'charset'");
        }
        if (columnTypes.get("charset") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'charset'");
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
        // The map is rebuilt on every call. getColumnIndex returns -1 for an absent name, and that
        // is turned into a migration error naming the field.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type SftpAccount");
            }
            columnIndices.put(fieldName, index);
        }

        // These are set last, so the accessors use positions read from the table that was just
        // validated. In a reordered table connectionName might sit at position 3, and
        // INDEX_CONNECTIONNAME would then be 3.
        INDEX_CONNECTIONNAME = table.getColumnIndex("connectionName");
        INDEX_USERNAME = table.getColumnIndex("username");
        INDEX_PASSWORD = table.getColumnIndex("password");
        INDEX_HOST = table.getColumnIndex("host");
        INDEX_PORT = table.getColumnIndex("port");
        INDEX_REMOTEFOLDER = table.getColumnIndex("remoteFolder");
        INDEX_LOCALFOLDER = table.getColumnIndex("localFolder");
        INDEX_PRIVATEKEYPATH = table.getColumnIndex("privateKeyPath");
        INDEX_USEPASSPHRASE = table.getColumnIndex("usePassphrase");
        INDEX_PASSPHRASE = table.getColumnIndex("passphrase");
        INDEX_CHARSET = table.getColumnIndex("charset");
        INDEX_TIMEZONE = table.getColumnIndex("timezone");
        INDEX_ALWAYSASKFORCREDENTIALS = table.getColumnIndex("alwaysAskForCredentials");
    }

    /**
     * Returns the shared map itself, not a copy, and gives null before the first validateTable
     * call.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Each call adds a new row through realm.createObject and then fills only the keys that are
     * present and non-null in json. Any field not given keeps the value the new row starts with.
     */
    public static SftpAccount createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        SftpAccount obj = realm.createObject(SftpAccount.class);
        // missing and null values both leave the field untouched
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
            // A value that getInt cannot turn into an int throws JSONException. The copy then ends
            // partway, with the earlier fields already set on the new row.
            obj.setPort((int) json.getInt("port"));
        }
        if (!json.isNull("remoteFolder")) {
            obj.setRemoteFolder((String) json.getString("remoteFolder"));
        }
        if (!json.isNull("localFolder")) {
            obj.setLocalFolder((String) json.getString("localFolder"));
        }
        if (!json.isNull("privateKeyPath")) {
            obj.setPrivateKeyPath((String) json.getString("privateKeyPath"));
        }
        if (!json.isNull("usePassphrase")) {
            obj.setUsePassphrase((boolean) json.getBoolean("usePassphrase"));
        }
        if (!json.isNull("passphrase")) {
            obj.setPassphrase((String) json.getString("passphrase"));
        }
        if (!json.isNull("charset")) {
            obj.setCharset((String) json.getString("charset"));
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
     * Reads one JSON object from the stream into a new row. The reader must sit at the object's
     * opening brace and is left just past its closing brace.
     */
    public static SftpAccount createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        SftpAccount obj = realm.createObject(SftpAccount.class);
        // beginObject throws when the next token does not start an object, so an array or a bare
        // value is rejected before any field is read.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // null values and unknown names are skipped
            if (name.equals("connectionName") && reader.peek() != JsonToken.NULL) {
                obj.setConnectionName((String) reader.nextString());
            } else if (name.equals("username") && reader.peek() != JsonToken.NULL) {
                obj.setUsername((String) reader.nextString());
            } else if (name.equals("password") && reader.peek() != JsonToken.NULL) {
                obj.setPassword((String) reader.nextString());
            } else if (name.equals("host") && reader.peek() != JsonToken.NULL) {
                obj.setHost((String) reader.nextString());
            } else if (name.equals("port") && reader.peek() != JsonToken.NULL) {
                // nextInt throws when the value is not an exact int, so 22.5 fails instead of
                // becoming 22.
                obj.setPort((int) reader.nextInt());
            } else if (name.equals("remoteFolder") && reader.peek() != JsonToken.NULL) {
                obj.setRemoteFolder((String) reader.nextString());
            } else if (name.equals("localFolder") && reader.peek() != JsonToken.NULL) {
                obj.setLocalFolder((String) reader.nextString());
            } else if (name.equals("privateKeyPath") && reader.peek() != JsonToken.NULL) {
                obj.setPrivateKeyPath((String) reader.nextString());
            } else if (name.equals("usePassphrase") && reader.peek() != JsonToken.NULL) {
                obj.setUsePassphrase((boolean) reader.nextBoolean());
            } else if (name.equals("passphrase") && reader.peek() != JsonToken.NULL) {
                obj.setPassphrase((String) reader.nextString());
            } else if (name.equals("charset") && reader.peek() != JsonToken.NULL) {
                obj.setCharset((String) reader.nextString());
            } else if (name.equals("timezone") && reader.peek() != JsonToken.NULL) {
                obj.setTimezone((String) reader.nextString());
            } else if (name.equals("alwaysAskForCredentials") && reader.peek() != JsonToken.NULL) {
                obj.setAlwaysAskForCredentials((boolean) reader.nextBoolean());
            } else {
                // This branch consumes the value for unknown names and for nulls under known
                // names, since a null makes that name's condition false. Without it, the next
                // nextName call would meet a value instead of a name.
                reader.skipValue();
            }
        }
        // endObject consumes the closing brace. A caller reading an array of accounts can
        // therefore call this method again for the next element.
        reader.endObject();
        return obj;
    }

    /**
     * An object already attached to a realm with the same path is returned as is. Anything else,
     * including an object whose realm is null, is copied into a new row, with update and cache
     * passed through to copy.
     */
    public static SftpAccount copyOrUpdate(Realm realm, SftpAccount object, boolean update, Map<RealmObject,RealmObject> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row and copies all thirteen fields through newObject's getters. A null string
     * is written as an empty string, while port and the two booleans are copied directly.
     */
    public static SftpAccount copy(Realm realm, SftpAccount newObject, boolean update, Map<RealmObject,RealmObject> cache) {
        SftpAccount realmObject = realm.createObject(SftpAccount.class);
        // The source object is recorded in cache against its new copy before any field is set, so
        // callers sharing this cache can map the original to the stored object.
        cache.put(newObject, (RealmObject) realmObject);
        // The getter runs twice, once for the null test and once for the value. A null
        // connectionName, for example, reaches setConnectionName as an empty string, never as
        // null.
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setPrivateKeyPath(newObject.getPrivateKeyPath() != null ? newObject.getPrivateKeyPath() : "");
        realmObject.setUsePassphrase(newObject.isUsePassphrase());
        realmObject.setPassphrase(newObject.getPassphrase() != null ? newObject.getPassphrase() : "");
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * Overwrites every field of an existing row with newObject's values, using the same
     * null-to-empty-string rule as copy. Unlike copy, it creates no row and does not touch cache.
     */
    static SftpAccount update(Realm realm, SftpAccount realmObject, SftpAccount newObject, Map<RealmObject, RealmObject> cache) {
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setPrivateKeyPath(newObject.getPrivateKeyPath() != null ? newObject.getPrivateKeyPath() : "");
        realmObject.setUsePassphrase(newObject.isUsePassphrase());
        realmObject.setPassphrase(newObject.getPassphrase() != null ? newObject.getPassphrase() : "");
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * Builds SftpAccount = [{connectionName:value},{username:value},...] with fields in column
     * order and a comma between each pair of braces, for example {host:h},{port:22}. An object
     * whose isValid is false yields Invalid object without reading any column.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("SftpAccount = [");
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
        stringBuilder.append("{privateKeyPath:");
        stringBuilder.append(getPrivateKeyPath());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{usePassphrase:");
        stringBuilder.append(isUsePassphrase());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{passphrase:");
        stringBuilder.append(getPassphrase());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{charset:");
        stringBuilder.append(getCharset());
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

    /**
     * Hashes the row's identity, not its data: realm path, table name and row index, combined with
     * the 17 and 31 multiplier scheme. These are the same three values equals compares, so equal
     * proxies hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by xoring its halves. Index 2^32 + 3 gives low
        // half 3 xor high half 1, which is 2, while a small index such as 5 contributes 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row: same class, same realm path, same
     * table name and same row index. Field values are never compared, so two rows holding
     * identical data are unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared with getClass, a plain SftpAccount is never equal to a
        // proxy, even when every value matches.
        if (o == null || getClass() != o.getClass()) return false;

        SftpAccountRealmProxy aSftpAccount = (SftpAccountRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aSftpAccount.realm.getPath();
        // Comparison that tolerates null: two null paths count as equal, while a null and a
        // non-null path count as different.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aSftpAccount.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aSftpAccount.row.getIndex()) return false;

        return true;
    }

}
