package garratro.turboeditor.util.compat;

import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.TurboFile;

/**
 * A client of a remote server. A failed connect leaves isConnected false and says why in
 * lastError, or throws.
 */
public interface IServerClient extends IGeneralClient {

	void connectFTP(GenericAccount account, String password) throws Exception;

	void connectSFTP(GenericAccount account, String password) throws Exception;

	void connectSMB(GenericAccount account, String password) throws Exception;

	void connectWebdav(GenericAccount account, String password) throws Exception;

	boolean isConnected();

	String lastError();

	void disconnect() throws Exception;

	/**
	 * Aborts the transfer in progress.
	 */
	void abort() throws Exception;

	EnumProtocol getProtocol();

	/**
	 * The percentage of the current file transferred so far.
	 */
	long getPercentDone();

	void downloadFile(TurboFile remoteFile, TurboFile localFile, ProgressMonitor monitor) throws Exception;

	void downloadDirectory(TurboFile remoteFolder, TurboFile localFolder, ProgressMonitor monitor) throws Exception;

	void uploadFile(TurboFile remoteFile, TurboFile localFile, ProgressMonitor monitor) throws Exception;

	void uploadDirectory(TurboFile remoteFolder, TurboFile localFolder, ProgressMonitor monitor) throws Exception;
}
