/*
 * The remote protocols a server client can be asked to connect with.
 */
package garratro.turboeditor.util;

public enum EnumProtocol {
	FTP, SFTP, SMB, WEBDAV
}
