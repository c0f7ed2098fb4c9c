/*
 * Holds the settings of one SMB connection: host, port, domain, credentials, the remote and local
 * folders to pair, and a timezone. It has the same shape as SftpAccount, without the key,
 * passphrase and charset fields and with a domain added. Every accessor just reads or writes its
 * field, with no checks.
 */
package garratro.turboeditor.util.compat;

import io.realm.RealmObject;

/**
 * An SMB account as stored by Realm. The generated SmbAccountRealmProxy overrides every accessor
 * to read and write its row; a plain instance only holds values.
 */
public class SmbAccount extends RealmObject {

	private String connectionName;
	private String username;
	private String password;
	private String host;
	/**
	 * An int, so a plain instance starts at 0 rather than null.
	 */
	private int port;
	private String remoteFolder;
	private String localFolder;
	/**
	 * Stored as given, next to username and password; nothing here combines them.
	 */
	private String domain;
	private String timezone;
	/**
	 * Starts false on a plain instance; only the setter changes it.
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

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public boolean isAlwaysAskForCredentials() {
		return alwaysAskForCredentials;
	}

	public void setAlwaysAskForCredentials(boolean alwaysAskForCredentials) {
		this.alwaysAskForCredentials = alwaysAskForCredentials;
	}
}
