/*
 * Stores FtpAccount objects as rows of a Realm table named "class_FtpAccount", which has thirteen
 * string, integer and boolean columns. initTable creates that table, and validateTable checks an
 * existing one. validateTable also fills the static column-index fields that every getter and
 * setter uses, so it has to run before any instance touches its row. New rows are filled from
 * another FtpAccount (copy, copyOrUpdate, update), from a JSONObject, or from a streaming
 * JsonReader. Each of these creates the row through realm.createObject and then writes fields
 * through the overridden setters. equals and hashCode identify an object by realm path, table name
 * and row index.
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

import garratro.turboeditor.util.compat.FtpAccount;

/**
 * Subclass of FtpAccount whose accessors read and write the inherited row, not any field state of
 * the base class. Each accessor first calls realm.checkIfValid.
 */
public class FtpAccountRealmProxy extends FtpAccount {

    /**
     * Column positions in the table. They are static, so all proxies share them, and they stay
     * zero until validateTable looks them up by name.
     */
    private static long INDEX_CONNECTIONNAME;
    private static long INDEX_USERNAME;
    private static long INDEX_PASSWORD;
    private static long INDEX_HOST;
    private static long INDEX_PORT;
    private static long INDEX_REMOTEFOLDER;
    private static long INDEX_LOCALFOLDER;
    private static long INDEX_FTPPROTOCOL;
    private static long INDEX_ISPASSIVE;
    private static long INDEX_CHARSET;
    private static long INDEX_TIMEZONE;
    private static long INDEX_ACCOUNT;
    private static long INDEX_ALWAYSASKFORCREDENTIALS;

    /**
     * Creates a fresh row in the target realm and copies every property of newObject into it
     * through the proxy setters. The returned object is the realm-backed one; newObject itself is
     * left untouched.
     */
    public static FtpAccount copy(Realm realm, FtpAccount newObject, boolean update, Map<RealmObject, RealmObject> cache) {
        FtpAccount realmObject = realm.createObject(FtpAccount.class);
        // The source-to-copy mapping is recorded before any field is written, so callers holding
        // the same cache can find the copy that was just made.
        cache.put(newObject, realmObject);

        // Null strings are stored as empty strings. A source whose connectionName is null
        // therefore produces a row whose getConnectionName returns "", not null.
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setFtpProtocol(newObject.getFtpProtocol());
        realmObject.setPassive(newObject.isPassive());
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAccount(newObject.getAccount() != null ? newObject.getAccount() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * A match is decided by file path. An object already living in a realm with the same path is
     * returned as is and gets no second row. A standalone object, whose realm is null, is always
     * copied.
     */
    public static FtpAccount copyOrUpdate(Realm realm, FtpAccount object, boolean update, Map<RealmObject, RealmObject> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * The row is created before any key is read. Properties not set from the JSON keep whatever
     * default the new row has. If a later key has the wrong type, the thrown JSONException leaves
     * a partly filled row behind.
     */
    public static FtpAccount createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        FtpAccount obj = realm.createObject(FtpAccount.class);
        // Missing and null keys are both skipped
        if (!json.isNull("connectionName")) {
            obj.setConnectionName(json.getString("connectionName"));
        }
        if (!json.isNull("username")) {
            obj.setUsername(json.getString("username"));
        }
        if (!json.isNull("password")) {
            obj.setPassword(json.getString("password"));
        }
        if (!json.isNull("host")) {
            obj.setHost(json.getString("host"));
        }
        if (!json.isNull("port")) {
            // org.json's getInt accepts a number or a numeric string, so "port":"21" and "port":21
            // both store 21. A non-numeric value throws JSONException.
            obj.setPort(json.getInt("port"));
        }
        if (!json.isNull("remoteFolder")) {
            obj.setRemoteFolder(json.getString("remoteFolder"));
        }
        if (!json.isNull("localFolder")) {
            obj.setLocalFolder(json.getString("localFolder"));
        }
        if (!json.isNull("ftpProtocol")) {
            obj.setFtpProtocol(json.getInt("ftpProtocol"));
        }
        // The JSON key is "isPassive" while the setter is setPassive, matching the column name
        // used by initTable and validateTable.
        if (!json.isNull("isPassive")) {
            obj.setPassive(json.getBoolean("isPassive"));
        }
        if (!json.isNull("charset")) {
            obj.setCharset(json.getString("charset"));
        }
        if (!json.isNull("timezone")) {
            obj.setTimezone(json.getString("timezone"));
        }
        if (!json.isNull("account")) {
            obj.setAccount(json.getString("account"));
        }
        if (!json.isNull("alwaysAskForCredentials")) {
            obj.setAlwaysAskForCredentials(json.getBoolean("alwaysAskForCredentials"));
        }
        return obj;
    }

    /**
     * The reader must sit at the start of an object. beginObject consumes the opening brace and
     * endObject the closing one, and every name is followed by exactly one value-consuming call.
     */
    public static FtpAccount createUsingJsonStream(Realm realm, JsonReader reader) throws IOException {
        FtpAccount obj = realm.createObject(FtpAccount.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Unknown names and null values are skipped
            if (name.equals("connectionName") && reader.peek() != JsonToken.NULL) {
                obj.setConnectionName(reader.nextString());
            } else if (name.equals("username") && reader.peek() != JsonToken.NULL) {
                obj.setUsername(reader.nextString());
            } else if (name.equals("password") && reader.peek() != JsonToken.NULL) {
                obj.setPassword(reader.nextString());
            } else if (name.equals("host") && reader.peek() != JsonToken.NULL) {
                obj.setHost(reader.nextString());
            } else if (name.equals("port") && reader.peek() != JsonToken.NULL) {
                // nextInt throws if the token is not a number that fits an int, for example 3.5 or
                // a non-numeric string. By then the row has already been created.
                obj.setPort(reader.nextInt());
            } else if (name.equals("remoteFolder") && reader.peek() != JsonToken.NULL) {
                obj.setRemoteFolder(reader.nextString());
            } else if (name.equals("localFolder") && reader.peek() != JsonToken.NULL) {
                obj.setLocalFolder(reader.nextString());
            } else if (name.equals("ftpProtocol") && reader.peek() != JsonToken.NULL) {
                obj.setFtpProtocol(reader.nextInt());
            } else if (name.equals("isPassive") && reader.peek() != JsonToken.NULL) {
                obj.setPassive(reader.nextBoolean());
            } else if (name.equals("charset") && reader.peek() != JsonToken.NULL) {
                obj.setCharset(reader.nextString());
            } else if (name.equals("timezone") && reader.peek() != JsonToken.NULL) {
                obj.setTimezone(reader.nextString());
            } else if (name.equals("account") && reader.peek() != JsonToken.NULL) {
                obj.setAccount(reader.nextString());
            } else if (name.equals("alwaysAskForCredentials") && reader.peek() != JsonToken.NULL) {
                obj.setAlwaysAskForCredentials(reader.nextBoolean());
            } else {
                // Consumes the value of an unknown name, and also of a known name whose value is
                // null. Without this call the next nextName would land on a value token and throw.
                // A null field therefore keeps the new row's default.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Columns are created only when the table is absent, and the order of the addColumn calls
     * decides their initial positions. An existing table is returned without any check of its
     * columns; validateTable does that separately.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if(!transaction.hasTable("class_FtpAccount")) {
            Table table = transaction.getTable("class_FtpAccount");
            table.addColumn(ColumnType.STRING, "connectionName");
            table.addColumn(ColumnType.STRING, "username");
            table.addColumn(ColumnType.STRING, "password");
            table.addColumn(ColumnType.STRING, "host");
            table.addColumn(ColumnType.INTEGER, "port");
            table.addColumn(ColumnType.STRING, "remoteFolder");
            table.addColumn(ColumnType.STRING, "localFolder");
            table.addColumn(ColumnType.INTEGER, "ftpProtocol");
            table.addColumn(ColumnType.BOOLEAN, "isPassive");
            table.addColumn(ColumnType.STRING, "charset");
            table.addColumn(ColumnType.STRING, "timezone");
            table.addColumn(ColumnType.STRING, "account");
            table.addColumn(ColumnType.BOOLEAN, "alwaysAskForCredentials");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_FtpAccount");
    }

    /**
     * Overwrites every column of an already stored object from newObject, using the same
     * null-to-empty-string rule as copy, and returns the same realmObject.
     */
    static FtpAccount update(Realm realm, FtpAccount realmObject, FtpAccount newObject, Map<RealmObject, RealmObject> cache) {
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setFtpProtocol(newObject.getFtpProtocol());
        realmObject.setPassive(newObject.isPassive());
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAccount(newObject.getAccount() != null ? newObject.getAccount() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * Throws RealmMigrationNeededException when the table is absent and IllegalStateException when
     * the column count or a column type differs. Only after every check passes does it rebuild
     * columnIndices and the static INDEX_ fields.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FtpAccount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The FtpAccount class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_FtpAccount");
        // The count must be exactly thirteen, so an extra column fails as surely as a missing one:
        // a table with 14 columns throws here.
        if (table.getColumnCount() != 13) {
            throw new IllegalStateException("Column count does not match");
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Builds a name-to-type map so the checks below work whatever order the columns are in.
        // Because the count was just checked, indices 0 to 12 cover every column.
        for (long i = 0; i < 13; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Each property is checked first for presence and then for type. The message names the
        // Java type the property is declared with, not the type found.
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
        // Java int properties are kept in Realm INTEGER columns, so port and ftpProtocol must both
        // be INTEGER.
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

        if (!columnTypes.containsKey("ftpProtocol")) {
            throw new IllegalStateException("Missing column 'ftpProtocol'");
        }
        if (columnTypes.get("ftpProtocol") != ColumnType.INTEGER) {
            throw new IllegalStateException("Invalid type 'int' for column 'ftpProtocol'");
        }

        if (!columnTypes.containsKey("isPassive")) {
            throw new IllegalStateException("Missing column 'isPassive'");
        }
        if (columnTypes.get("isPassive") != ColumnType.BOOLEAN) {
            throw new IllegalStateException("Invalid type 'boolean' for column 'isPassive'");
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

        if (!columnTypes.containsKey("account")) {
            throw new IllegalStateException("Missing column 'account'");
        }
        if (columnTypes.get("account") != ColumnType.STRING) {
            throw new IllegalStateException("Invalid type 'String' for column 'account'");
        }

        if (!columnTypes.containsKey("alwaysAskForCredentials")) {
            throw new IllegalStateException("Missing column 'alwaysAskForCredentials'");
        }
        if (columnTypes.get("alwaysAskForCredentials") != ColumnType.BOOLEAN) {
            throw new IllegalStateException("Invalid type 'boolean' for column 'alwaysAskForCredentials'");
        }
        // A new map is built on every call, and getColumnIndices returns null until validateTable
        // has run once.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex returns -1 when the table has no column with that name.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type FtpAccount");
            }
            columnIndices.put(fieldName, index);
        }
        // These are static, so the latest successful validateTable decides the positions every
        // proxy instance reads and writes.
        INDEX_CONNECTIONNAME = table.getColumnIndex("connectionName");
        INDEX_USERNAME = table.getColumnIndex("username");
        INDEX_PASSWORD = table.getColumnIndex("password");
        INDEX_HOST = table.getColumnIndex("host");
        INDEX_PORT = table.getColumnIndex("port");
        INDEX_REMOTEFOLDER = table.getColumnIndex("remoteFolder");
        INDEX_LOCALFOLDER = table.getColumnIndex("localFolder");
        INDEX_FTPPROTOCOL = table.getColumnIndex("ftpProtocol");
        INDEX_ISPASSIVE = table.getColumnIndex("isPassive");
        INDEX_CHARSET = table.getColumnIndex("charset");
        INDEX_TIMEZONE = table.getColumnIndex("timezone");
        INDEX_ACCOUNT = table.getColumnIndex("account");
        INDEX_ALWAYSASKFORCREDENTIALS = table.getColumnIndex("alwaysAskForCredentials");
    }

    /**
     * Filled by validateTable from FIELD_NAMES and exposed by getColumnIndices.
     */
    private static Map<String, Long> columnIndices;

    /**
     * Property names in the same order as the columns initTable creates. They are wrapped
     * unmodifiable, so callers of getFieldNames cannot change the list validateTable iterates.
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
        fieldNames.add("ftpProtocol");
        fieldNames.add("isPassive");
        fieldNames.add("charset");
        fieldNames.add("timezone");
        fieldNames.add("account");
        fieldNames.add("alwaysAskForCredentials");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the live map, not a copy, so it reflects the most recent validateTable call.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Every getter follows this shape: a validity check on the realm, then a read of the row at
     * the cached static index. The String cast changes nothing, which is why the cast warning is
     * suppressed.
     */
    @Override
    @SuppressWarnings("cast") 
    public String getConnectionName() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_CONNECTIONNAME);
    }

    /**
     * Every setter checks validity and then writes straight to the row. Callers must therefore
     * already be inside a write transaction on that realm.
     */
    @Override
    public void setConnectionName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CONNECTIONNAME, value);
    }

    @Override
    @SuppressWarnings("cast") 
    public String getUsername() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_USERNAME);
    }

    @Override
    public void setUsername(String value) {
        realm.checkIfValid();
        row.setString(INDEX_USERNAME, value);
    }

    @Override
    @SuppressWarnings("cast") 
    public String getPassword() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_PASSWORD);
    }

    @Override
    public void setPassword(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PASSWORD, value);
    }

    @Override
    @SuppressWarnings("cast") 
    public String getHost() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_HOST);
    }

    @Override
    public void setHost(String value) {
        realm.checkIfValid();
        row.setString(INDEX_HOST, value);
    }

    /**
     * The column holds a long, and the cast to int keeps the low 32 bits. A stored value of
     * 4294967317 (2^32 + 21) would read back as 21.
     */
    @Override
    @SuppressWarnings("cast") 
    public int getPort() {
        realm.checkIfValid();
        return (int) row.getLong(INDEX_PORT);
    }

    @Override
    public void setPort(int value) {
        realm.checkIfValid();
        // Widening an int to long never loses information, so any port value set here reads back
        // unchanged.
        row.setLong(INDEX_PORT, (long) value);
    }

    @Override
    @SuppressWarnings("cast") 
    public String getRemoteFolder() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_REMOTEFOLDER);
    }

    @Override
    public void setRemoteFolder(String value) {
        realm.checkIfValid();
        row.setString(INDEX_REMOTEFOLDER, value);
    }

    @Override
    @SuppressWarnings("cast") 
    public String getLocalFolder() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_LOCALFOLDER);
    }

    @Override
    public void setLocalFolder(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LOCALFOLDER, value);
    }

    @Override
    @SuppressWarnings("cast") 
    public int getFtpProtocol() {
        realm.checkIfValid();
        // Same narrowing as getPort: only the low 32 bits of the stored long come back.
        return (int) row.getLong(INDEX_FTPPROTOCOL);
    }

    @Override
    public void setFtpProtocol(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_FTPPROTOCOL, (long) value);
    }

    /**
     * Reads the BOOLEAN column named isPassive. The Java accessor pair is isPassive and
     * setPassive.
     */
    @Override
    @SuppressWarnings("cast") 
    public boolean isPassive() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(INDEX_ISPASSIVE);
    }

    @Override
    public void setPassive(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ISPASSIVE, value);
    }

    @Override
    @SuppressWarnings("cast") 
    public String getCharset() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_CHARSET);
    }

    @Override
    public void setCharset(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CHARSET, value);
    }

    @Override
    @SuppressWarnings("cast") 
    public String getTimezone() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_TIMEZONE);
    }

    @Override
    public void setTimezone(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TIMEZONE, value);
    }

    @Override
    @SuppressWarnings("cast") 
    public String getAccount() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(INDEX_ACCOUNT);
    }

    @Override
    public void setAccount(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ACCOUNT, value);
    }

    @Override
    @SuppressWarnings("cast") 
    public boolean isAlwaysAskForCredentials() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(INDEX_ALWAYSASKFORCREDENTIALS);
    }

    @Override
    public void setAlwaysAskForCredentials(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ALWAYSASKFORCREDENTIALS, value);
    }

    /**
     * A detached or deleted object prints "Invalid object" without touching its row. Otherwise the
     * output looks like "FtpAccount =
     * [{connectionName:a},{username:b},...,{alwaysAskForCredentials:false}]", with all thirteen
     * columns in schema order.
     */
    @Override
    public String toString() {
        if (!isValid()) return "Invalid object";
        StringBuilder stringBuilder = new StringBuilder("FtpAccount = [");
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
        // The append overloads for int and boolean print them as decimal and true or false, so
        // port 21 shows as {port:21}.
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
        stringBuilder.append("{ftpProtocol:");
        stringBuilder.append(getFtpProtocol());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isPassive:");
        stringBuilder.append(isPassive());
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
        stringBuilder.append("{account:");
        stringBuilder.append(getAccount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alwaysAskForCredentials:");
        stringBuilder.append(isAlwaysAskForCredentials());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the row's location, not its contents: realm path, then table name, then row index,
     * each folded in with the multiplier 31. This is consistent with equals, which compares the
     * same three values.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its high and low halves. An index of 5
        // contributes 5, and an index of 2^32 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only if they point at the same row index of the same table in realms
     * with the same path. Two separate rows with identical field values are not equal.
     */
    @Override
    @SuppressWarnings("all")
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so a plain FtpAccount with matching values is
        // never equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        FtpAccountRealmProxy aFtpAccount = (FtpAccountRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aFtpAccount.realm.getPath();
        // Null-tolerant comparison: two null paths count as equal, while a null path against a
        // non-null one does not.
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aFtpAccount.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aFtpAccount.row.getIndex()) return false;

        return true;
    }

}
