/*
 * Gathers the settings of an FTP, SFTP or SMB account into one serializable record that callers
 * read and edit through plain getters and setters. Each typed constructor copies only the fields
 * its source account provides and leaves the rest at Java defaults. A record built from one
 * protocol therefore carries null, zero or false in the fields that belong to the others. The
 * no-argument constructor starts an empty record to be filled in through the setters.
 */
package garratro.turboeditor.util.compat;

import java.io.Serializable;

public class GenericAccount implements Serializable {

	private String connectionName;
	private String username;
	private String password;
	private String host;
	private int port;
	private String remoteFolder;
	private String localFolder;
	private String charset;

	// sftp
	private String privateKeyPath;
	/**
	 * Only the SFTP constructor sets this flag and the passphrase; the FTP and SMB constructors
	 * leave them false and null.
	 */
	private boolean usePassphrase;
	private String passphrase;

	// ftp
	private boolean isPassive;
	/**
	 * Only the FTP constructor sets this field, so records built from SFTP or SMB accounts hold
	 * zero here.
	 */
	private int ftpProtocol;

	// others
	private int indexInDatabase;

	/**
	 * Passive mode defaults to true here, so a record filled in through setters starts passive.
	 * The SFTP and SMB constructors leave it false.
	 */
	public GenericAccount() {
		isPassive = true;
	}

	public GenericAccount(FtpAccount ftpAccount, int indexInDatabase) {
		connectionName = ftpAccount.getConnectionName();
		username = ftpAccount.getUsername();
		password = ftpAccount.getPassword();
		host = ftpAccount.getHost();
		port = ftpAccount.getPort();
		remoteFolder = ftpAccount.getRemoteFolder();
		localFolder = ftpAccount.getLocalFolder();
		charset = ftpAccount.getCharset();
		ftpProtocol = ftpAccount.getFtpProtocol();
		isPassive = ftpAccount.isPassive();
		// The caller's database position is stored as given next to the copied settings, so the
		// record can be matched back to its stored entry.
		this.indexInDatabase = indexInDatabase;
	}

	public GenericAccount(SftpAccount sftpAccount, int indexInDatabase) {
		connectionName = sftpAccount.getConnectionName();
		username = sftpAccount.getUsername();
		password = sftpAccount.getPassword();
		host = sftpAccount.getHost();
		port = sftpAccount.getPort();
		remoteFolder = sftpAccount.getRemoteFolder();
		localFolder = sftpAccount.getLocalFolder();
		charset = sftpAccount.getCharset();

		privateKeyPath = sftpAccount.getPrivateKeyPath();
		usePassphrase = sftpAccount.isUsePassphrase();
		passphrase = sftpAccount.getPassphrase();
		this.indexInDatabase = indexInDatabase;
	}

	public GenericAccount(SmbAccount smbAccount, int indexInDatabase) {
		connectionName = smbAccount.getConnectionName();
		username = smbAccount.getUsername();
		password = smbAccount.getPassword();
		host = smbAccount.getHost();
		port = smbAccount.getPort();
		remoteFolder = smbAccount.getRemoteFolder();
		localFolder = smbAccount.getLocalFolder();
		// No charset, key or FTP fields are copied here, so getCharset returns null for a record
		// built from an SMB account.
		this.indexInDatabase = indexInDatabase;
	}

	public String getCharset() {
		return charset;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public int getFtpProtocol() {
		return ftpProtocol;
	}

	public String getHost() {
		return host;
	}

	public int getIndexInDatabase() {
		return indexInDatabase;
	}

	public String getLocalFolder() {
		return localFolder;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public String getPassword() {
		return password;
	}

	public int getPort() {
		return port;
	}

	public String getPrivateKeyPath() {
		return privateKeyPath;
	}

	public String getRemoteFolder() {
		return remoteFolder;
	}

	public String getUsername() {
		return username;
	}

	public boolean isPassive() {
		return isPassive;
	}

	public boolean isUsePassphrase() {
		return usePassphrase;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public void setFtpProtocol(int ftpProtocol) {
		this.ftpProtocol = ftpProtocol;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setLocalFolder(String localFolder) {
		this.localFolder = localFolder;
	}

	public void setPassive(boolean isPassive) {
		this.isPassive = isPassive;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setPrivateKeyPath(String privateKeyPath) {
		this.privateKeyPath = privateKeyPath;
	}

	public void setRemoteFolder(String remoteFolder) {
		this.remoteFolder = remoteFolder;
	}

	public void setUsePassphrase(boolean usePassphrase) {
		this.usePassphrase = usePassphrase;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
