/*
 * Holds one saved FTP account's settings as a Realm model: private fields, each with a bare getter
 * and setter. No setter checks its value, so nulls, empty strings and any port pass straight
 * through. Strings start as null, ints as 0 and booleans as false until set. Nothing here makes
 * connectionName unique or required, so telling accounts apart rests on whatever code reads them.
 */
package garratro.turboeditor.util.compat;

import io.realm.RealmObject;

/**
 * An FTP account as stored by Realm. The generated FtpAccountRealmProxy overrides every accessor
 * to read and write its row; a plain instance only holds values, e.g. for Realm.copyToRealm.
 */
public class FtpAccount extends RealmObject {

	/**
	 * Free text with no checks; it can be null or repeat another account's name.
	 */
	private String connectionName;
	private String username;
	private String password;
	private String host;
	/**
	 * Starts at 0 because int fields default to zero; no range is checked.
	 */
	private int port;
	private String remoteFolder;
	private String localFolder;
	/**
	 * An int code with no range check; 0 by default.
	 */
	private int ftpProtocol;
	/**
	 * False until set. The setter is named setPassive while the getter is isPassive, which keeps
	 * the field name.
	 */
	private boolean isPassive;
	private String charset;
	private String timezone;
	private String account;
	/**
	 * False until set, like every boolean field here.
	 */
	private boolean alwaysAskForCredentials;

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getRemoteFolder() {
		return remoteFolder;
	}

	public void setRemoteFolder(String remoteFolder) {
		this.remoteFolder = remoteFolder;
	}

	public String getLocalFolder() {
		return localFolder;
	}

	public void setLocalFolder(String localFolder) {
		this.localFolder = localFolder;
	}

	public int getFtpProtocol() {
		return ftpProtocol;
	}

	public void setFtpProtocol(int ftpProtocol) {
		this.ftpProtocol = ftpProtocol;
	}

	public boolean isPassive() {
		return isPassive;
	}

	public void setPassive(boolean isPassive) {
		this.isPassive = isPassive;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public boolean isAlwaysAskForCredentials() {
		return alwaysAskForCredentials;
	}

	public void setAlwaysAskForCredentials(boolean alwaysAskForCredentials) {
		this.alwaysAskForCredentials = alwaysAskForCredentials;
	}
}
