/*
 * Runs a panel's operations against a remote server over one of two live back ends. connectFTP
 * opens a commons-net FTPClient or FTPSClient; connectSFTP opens a JSch session with an SFTP
 * channel. Every operation branches on the protocol field and treats anything other than FTP as
 * SFTP, so a connect must succeed before other calls. currentDir is re-read from the server after
 * each change. Transfers recurse through folders and report to a ProgressMonitor. An existing
 * target is skipped and handed to the monitor until the user's TransferAction on the picked entry
 * says resume or overwrite.
 */
package garratro.turboeditor.util.compat;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;

import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.StringHelper;
import garratro.turboeditor.util.TurboFile;

/**
 * An FTP (commons-net, plain or explicit TLS) or SFTP (JSch) client. Paths are the absolute
 * paths the server reports.
 */
public class ServerClient implements IServerClient {

	/**
	 * Set by every connect call through init; it decides which back end each method uses.
	 */
	private EnumProtocol protocol;
	/**
	 * Non-null only between a successful FTP login and disconnect; a refused login resets it to
	 * null.
	 */
	private FTPClient ftp;
	/**
	 * The SFTP session and the channel it carries, both set by connectSFTP and cleared by
	 * disconnect.
	 */
	private Session session;
	private ChannelSftp sftp;
	/**
	 * currentDir is the server's pwd after the latest change, defaultDir the folder reached at
	 * connect, and error the last login refusal or unsupported-protocol text, which init clears.
	 */
	private String username, host, currentDir, defaultDir, error;
	private int port;
	/**
	 * Volatile because a transfer thread writes these while another thread can poll getPercentDone
	 * or call abort().
	 */
	private volatile long percentDone;
	private volatile boolean aborted;

	@Override
	public void connectFTP(GenericAccount account, String password) throws Exception {
		// Records the protocol and endpoint and clears error before any network step can fail.
		init(EnumProtocol.FTP, account);
		// index 1 of R.array.protocoli is "FTPS (explicit TLS)"
		ftp = account.getFtpProtocol() == 1 ? new FTPSClient(false) : new FTPClient();
		// The control encoding has to be set before connect so the server's replies and file names
		// are decoded with it.
		if (isSet(account.getCharset())) {
			ftp.setControlEncoding(account.getCharset());
		}
		ftp.connect(host, port);
		if (!ftp.login(username, password)) {
			// thrown like JSch's refusal, so the remote panel toasts it and resets
			error = ftp.getReplyString().trim();
			// Closing and dropping the refused connection makes isConnected report false
			// afterwards.
			ftp.disconnect();
			ftp = null;
			throw new IOException(error);
		}
		// After login, PBSZ 0 and PROT P ask the server to encrypt the data channel too, so
		// listings and transfers are protected as well as commands.
		if (ftp instanceof FTPSClient) {
			((FTPSClient) ftp).execPBSZ(0);
			((FTPSClient) ftp).execPROT("P");
		}
		if (account.isPassive()) {
			ftp.enterLocalPassiveMode();
		} else {
			ftp.enterLocalActiveMode();
		}
		// Binary type moves bytes unchanged, so sizes and resume offsets match on both sides.
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		// Hidden entries are requested in listings; list() filters them itself when asked to skip
		// them.
		ftp.setListHiddenFiles(true);
		// A start folder the server refuses throws with its reply instead of silently starting
		// elsewhere.
		if (isSet(account.getRemoteFolder())) {
			check(ftp.changeWorkingDirectory(account.getRemoteFolder()));
		}
		// Both folders come from the server, so a relative start folder is stored in its absolute
		// form.
		defaultDir = currentDir = ftp.printWorkingDirectory();
	}

	@Override
	public void connectSFTP(GenericAccount account, String password) throws Exception {
		init(EnumProtocol.SFTP, account);
		JSch jsch = new JSch();
		// A private key is added only when its path is set, and its passphrase is passed only when
		// the account says to use one.
		if (isSet(account.getPrivateKeyPath())) {
			if (account.isUsePassphrase()) {
				jsch.addIdentity(account.getPrivateKeyPath(), account.getPassphrase());
			} else {
				jsch.addIdentity(account.getPrivateKeyPath());
			}
		}
		session = jsch.getSession(username, host, port);
		// With a null password the session relies on the key alone.
		if (password != null) {
			session.setPassword(password);
		}
		// the app has no host key prompt
		session.setConfig("StrictHostKeyChecking", "no");
		session.connect();
		// The channel can open only on a connected session, and its own connect readies the sftp
		// subsystem.
		sftp = (ChannelSftp) session.openChannel("sftp");
		sftp.connect();
		if (isSet(account.getCharset())) {
			sftp.setFilenameEncoding(account.getCharset());
		}
		if (isSet(account.getRemoteFolder())) {
			sftp.cd(account.getRemoteFolder());
		}
		defaultDir = currentDir = sftp.pwd();
	}

	@Override
	public void connectSMB(GenericAccount account, String password) throws Exception {
		// No connection is made; the caller learns why through lastError.
		init(EnumProtocol.SMB, account);
		error = "SMB is not supported here";
	}

	@Override
	public void connectWebdav(GenericAccount account, String password) throws Exception {
		init(EnumProtocol.WEBDAV, account);
		error = "WebDAV is not supported here";
	}

	private void init(EnumProtocol protocol, GenericAccount account) {
		this.protocol = protocol;
		username = account.getUsername();
		host = account.getHost();
		port = account.getPort();
		// Clearing error here stops a message from an earlier connect being reported for this one.
		error = null;
	}

	@Override
	public boolean isConnected() {
		// Any protocol other than FTP is judged by the SFTP channel.
		return protocol == EnumProtocol.FTP ? ftp != null && ftp.isConnected()
				: sftp != null && sftp.isConnected();
	}

	@Override
	public String lastError() {
		return error;
	}

	@Override
	public void disconnect() throws Exception {
		// logout is tried first, but the finally block closes the socket and drops the field, so a
		// failed logout still ends the connection before its exception propagates.
		if (ftp != null) {
			try {
				if (ftp.isConnected()) {
					ftp.logout();
				}
			} finally {
				if (ftp.isConnected()) {
					ftp.disconnect();
				}
				ftp = null;
			}
		}
		// The channel is closed before the session that carries it.
		if (sftp != null) {
			sftp.disconnect();
			sftp = null;
		}
		if (session != null) {
			session.disconnect();
			session = null;
		}
	}

	/**
	 * Ends the FTP copy loop, which closes the data connection; SFTP stops through the monitor's
	 * count instead.
	 */
	@Override
	public void abort() throws Exception {
		aborted = true;
	}

	@Override
	public EnumProtocol getProtocol() {
		return protocol;
	}

	public String getUsername() {
		return username;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public long getPercentDone() {
		return percentDone;
	}

	@Override
	public void changeDirectory(String directoryName) throws Exception {
		changeDirectory(directoryName, true);
	}

	@Override
	public void changeDirectory(String directoryName, boolean goDeeper) throws Exception {
		// Relative names are joined to currentDir. Absolute paths and ".." go to the server as
		// given, as does any name when goDeeper is false. E.g. currentDir "/home/u" and "docs"
		// give "/home/u/docs".
		String target = goDeeper && !directoryName.startsWith("/") && !directoryName.equals("..")
				? StringHelper.join(currentDir, directoryName) : directoryName;
		if (protocol == EnumProtocol.FTP) {
			check(ftp.changeWorkingDirectory(target));
			// Reading back pwd normalises the path, so after ".." currentDir holds the real parent
			// rather than a path ending in "..".
			currentDir = ftp.printWorkingDirectory();
		} else {
			sftp.cd(target);
			currentDir = sftp.pwd();
		}
	}

	@Override
	public void changeDirectoryUp() throws Exception {
		// Refuses at the root, or before a connect has set currentDir; otherwise the server
		// resolves "..".
		if (!isSet(currentDir) || currentDir.equals("/")) {
			throw new RuntimeException("Can't go upper than this");
		}
		changeDirectory("..");
	}

	@Override
	public void createDirectory(String newDirName) throws Exception {
		// The name goes to the server as given: a bare name is created in the server's working
		// folder, while uploadDirectory passes a full path.
		if (protocol == EnumProtocol.FTP) {
			check(ftp.makeDirectory(newDirName));
		} else {
			sftp.mkdir(newDirName);
		}
	}

	@Override
	public void createFile(String newFileName) throws Exception {
		// Storing an empty stream at the joined full path produces a zero-byte file.
		String path = StringHelper.join(currentDir, newFileName);
		if (protocol == EnumProtocol.FTP) {
			check(ftp.storeFile(path, new ByteArrayInputStream(new byte[0])));
		} else {
			sftp.put(new ByteArrayInputStream(new byte[0]), path);
		}
	}

	@Override
	public void deleteDirectory(String directoryName) throws Exception {
		// Contents are removed first, depth first, because both protocols remove only empty
		// folders. Hidden entries are listed too so none are left behind. A failure stops the
		// walk, and entries already removed stay removed.
		for (TurboFile file : list(directoryName, false)) {
			if (file.isFolder()) {
				deleteDirectory(file.getPathname());
			} else {
				deleteFile(file.getPathname());
			}
		}
		if (protocol == EnumProtocol.FTP) {
			check(ftp.removeDirectory(directoryName));
		} else {
			sftp.rmdir(directoryName);
		}
	}

	@Override
	public void deleteFile(String fileName) throws Exception {
		if (protocol == EnumProtocol.FTP) {
			check(ftp.deleteFile(fileName));
		} else {
			sftp.rm(fileName);
		}
	}

	@Override
	public String getCurrentDirectory() {
		return currentDir;
	}

	@Override
	public String getDefaultDirectory() {
		return defaultDir;
	}

	@Override
	public List<TurboFile> listFiles(boolean skipHiddenFiles) throws Exception {
		return list(currentDir, skipHiddenFiles);
	}

	/**
	 * dir becomes the parent of every entry, so each entry's full path is built from it.
	 */
	private List<TurboFile> list(String dir, boolean skipHidden) throws Exception {
		List<TurboFile> files = new LinkedList<TurboFile>();
		if (protocol == EnumProtocol.FTP) {
			for (FTPFile f : ftp.listFiles(dir)) {
				if (keep(f.getName(), skipHidden)) {
					// A missing FTP timestamp becomes 0.
					files.add(new TurboFile(dir, f.getName(), f.getSize(), f.getTimestamp() == null ? 0
							: f.getTimestamp().getTimeInMillis(), f.isDirectory(), f.isSymbolicLink()));
				}
			}
		} else {
			// JSch returns a raw Vector of LsEntry objects.
			for (Object o : (Vector<?>) sftp.ls(dir)) {
				ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) o;
				if (keep(e.getFilename(), skipHidden)) {
					// SFTP mtime is in seconds. Multiplying by the long 1000L widens it first, so
					// large values don't overflow int; e.g. 1000 s gives 1000000 ms.
					files.add(new TurboFile(dir, e.getFilename(), e.getAttrs().getSize(), e.getAttrs()
							.getMTime() * 1000L, e.getAttrs().isDir(), e.getAttrs().isLink()));
				}
			}
		}
		return files;
	}

	private static boolean keep(String name, boolean skipHidden) {
		// "." and ".." are always dropped; e.g. ".profile" is dropped only when skipHidden is
		// true.
		return !name.equals(".") && !name.equals("..") && !(skipHidden && name.startsWith("."));
	}

	@Override
	public void renameDirectory(String oldName, String newName) throws Exception {
		// Both protocols rename files and folders with the same command.
		renameFile(oldName, newName);
	}

	@Override
	public void renameFile(String oldName, String newName) throws Exception {
		if (protocol == EnumProtocol.FTP) {
			check(ftp.rename(oldName, newName));
		} else {
			sftp.rename(oldName, newName);
		}
	}

	@Override
	public void downloadFile(TurboFile remoteFile, TurboFile localFile, ProgressMonitor monitor) throws Exception {
		// A single file is its own selected entry, so its own action decides what happens to an
		// existing target.
		downloadFile(remoteFile, localFile, monitor, remoteFile);
	}

	/**
	 * selected: the entry the user picked that holds this file; its action applies, and it is what
	 * an existing target is offered as, so the retry runs it again and each file lands in place.
	 */
	private void downloadFile(TurboFile remoteFile, TurboFile localFile, ProgressMonitor monitor,
			TurboFile selected) throws Exception {
		File target = localFile.getLocalFile();
		// An existing local file asks startOffset; with RESUME, e.g. 4096 bytes already on disk,
		// the download restarts at byte 4096.
		long offset = target.exists() ? startOffset(selected, target.length(), monitor) : 0;
		// -1 means no choice has been made yet: the file is skipped and the monitor holds the
		// entry for a retry.
		if (offset < 0) {
			return;
		}
		monitor.newFile(remoteFile.getName());
		if (protocol == EnumProtocol.FTP) {
			// The file is opened in append mode only when resuming, so overwrite truncates it.
			OutputStream out = new FileOutputStream(target, offset > 0);
			try {
				// The restart offset must be set before retrieveFileStream, which sends it with
				// the transfer command; 0 starts from the beginning.
				ftp.setRestartOffset(offset);
				InputStream in = ftp.retrieveFileStream(remoteFile.getPathname());
				// A null stream means the server refused the transfer, and check throws its reply.
				check(in != null);
				boolean complete;
				try {
					complete = ftpCopy(in, out, offset, remoteFile.getSize(), monitor);
				} finally {
					// The data stream has to be closed before completePendingCommand, which waits
					// for the server's end-of-transfer reply.
					in.close();
				}
				// a stopped copy closed the data connection early, so the server's reply is an error
				check(ftp.completePendingCommand() || !complete);
			} finally {
				out.close();
			}
		} else {
			// JSch reports progress and checks for a stop through the monitor, and RESUME
			// continues from the local file's current length.
			sftp.get(remoteFile.getPathname(), target.getPath(), monitor, offset > 0 ? ChannelSftp.RESUME
					: ChannelSftp.OVERWRITE);
		}
	}

	@Override
	public void downloadDirectory(TurboFile remoteFolder, TurboFile localFolder, ProgressMonitor monitor)
			throws Exception {
		// The picked folder is the selected entry for every file beneath it, so one answer covers
		// the whole tree.
		downloadDirectory(remoteFolder, localFolder, monitor, remoteFolder);
	}

	private void downloadDirectory(TurboFile remoteFolder, TurboFile localFolder, ProgressMonitor monitor,
			TurboFile selected) throws Exception {
		// mkdirs also creates missing parents and does nothing when the folder already exists.
		localFolder.getLocalFile().mkdirs();
		// Hidden entries are included so the copy is complete.
		List<TurboFile> children = list(remoteFolder.getPathname(), false);
		// Only files at this level are added to the monitor's total; each subfolder adds its own
		// files when it is reached.
		monitor.willHaveToTransferMoreFiles(countFiles(children));
		for (TurboFile child : children) {
			// A stopped monitor ends this level, and each caller higher up stops at its next
			// check.
			if (monitor.isStopped) {
				break;
			}
			// Only the target's path and folder flag are used below, so its size and time are left
			// at 0.
			TurboFile target = new TurboFile(localFolder.getPathname(), child.getName(), 0L, 0L, child.isFolder(),
					false);
			if (child.isFolder()) {
				downloadDirectory(child, target, monitor, selected);
			} else {
				downloadFile(child, target, monitor, selected);
			}
		}
	}

	@Override
	public void uploadFile(TurboFile remoteFile, TurboFile localFile, ProgressMonitor monitor) throws Exception {
		// For uploads the local file is the selected entry, so the action set on it decides.
		uploadFile(remoteFile, localFile, monitor, localFile);
	}

	private void uploadFile(TurboFile remoteFile, TurboFile localFile, ProgressMonitor monitor,
			TurboFile selected) throws Exception {
		long size = remoteSize(remoteFile.getPathname());
		// remoteSize returns -1 when no remote file exists, so the upload starts at 0 without
		// asking the user.
		long offset = size >= 0 ? startOffset(selected, size, monitor) : 0;
		if (offset < 0) {
			return;
		}
		monitor.newFile(localFile.getName());
		if (protocol == EnumProtocol.FTP) {
			InputStream in = new FileInputStream(localFile.getLocalFile());
			try {
				// Skips the bytes the server already holds so the appended data continues where it
				// stopped; skipFully throws if the local file is shorter.
				IOUtils.skipFully(in, offset);
				// Appends when resuming and stores otherwise; either call returns null when the
				// server refuses.
				OutputStream out = offset > 0 ? ftp.appendFileStream(remoteFile.getPathname()) : ftp
						.storeFileStream(remoteFile.getPathname());
				check(out != null);
				boolean complete;
				try {
					// Progress is measured against the local file's full length.
					complete = ftpCopy(in, out, offset, localFile.getLocalFile().length(), monitor);
				} finally {
					// Closing the stream ends the data transfer before the server's final reply is
					// read.
					out.close();
				}
				check(ftp.completePendingCommand() || !complete);
			} finally {
				in.close();
			}
		} else {
			// JSch's RESUME continues after the bytes already on the server.
			sftp.put(localFile.getPathname(), remoteFile.getPathname(), monitor, offset > 0 ? ChannelSftp.RESUME
					: ChannelSftp.OVERWRITE);
		}
	}

	@Override
	public void uploadDirectory(TurboFile remoteFolder, TurboFile localFolder, ProgressMonitor monitor)
			throws Exception {
		uploadDirectory(remoteFolder, localFolder, monitor, localFolder);
	}

	private void uploadDirectory(TurboFile remoteFolder, TurboFile localFolder, ProgressMonitor monitor,
			TurboFile selected) throws Exception {
		try {
			// Any failure is ignored; if the folder really is missing, writing its files fails
			// instead.
			createDirectory(remoteFolder.getPathname());
		} catch (Exception e) {
			// already there: its files are checked one by one
		}
		List<TurboFile> children = new LinkedList<TurboFile>();
		// File.listFiles gives null when the path is not a readable folder, and the loop then
		// throws NullPointerException.
		for (File f : localFolder.getLocalFile().listFiles()) {
			// Each child is read from disk, so its size and folder flag are real.
			children.add(new TurboFile(f));
		}
		monitor.willHaveToTransferMoreFiles(countFiles(children));
		for (TurboFile child : children) {
			if (monitor.isStopped) {
				break;
			}
			TurboFile target = new TurboFile(remoteFolder.getPathname(), child.getName(), 0L, 0L, child.isFolder(),
					false);
			if (child.isFolder()) {
				uploadDirectory(target, child, monitor, selected);
			} else {
				uploadFile(target, child, monitor, selected);
			}
		}
	}

	/**
	 * The offset to write from when the target already holds existingLength bytes, or -1 when
	 * the selected entry has no action yet and is handed to the monitor, once.
	 */
	private static long startOffset(TurboFile selected, long existingLength, ProgressMonitor monitor) {
		// E.g. a 10485760-byte target gives 10485760 with RESUME and 0 with OVERWRITE.
		switch (selected.getTransferAction()) {
		case RESUME:
			return existingLength;
		case OVERWRITE:
			return 0;
		default:
			// contains matches the same selected object, so a folder's entry is handed over once,
			// not once per existing file inside it.
			if (!monitor.getAmbiguosFiles().contains(selected)) {
				monitor.fileExistsOnOtherSide(selected);
			}
			return -1;
		}
	}

	/**
	 * The size of a remote file, or -1 when there is none.
	 */
	private long remoteSize(String path) throws Exception {
		if (protocol == EnumProtocol.FTP) {
			// SIZE returns a decimal string, or null when the server has no such file or refuses
			// the command; both count as absent.
			String size = ftp.getSize(path);
			return size == null ? -1 : Long.parseLong(size.trim());
		}
		try {
			return sftp.stat(path).getSize();
		} catch (SftpException e) {
			// Only a missing file counts as having no size; any other SFTP error propagates.
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
				return -1;
			}
			throw e;
		}
	}

	/**
	 * Copies one FTP data stream, keeping the percentage of size done. abort() or a stopped
	 * monitor ends it early, and then it returns false.
	 */
	private boolean ftpCopy(InputStream in, OutputStream out, long offset, long size, ProgressMonitor monitor)
			throws IOException {
		// Both values are reset for each file, so an abort() left over from an earlier transfer
		// does not stop this one.
		percentDone = 0;
		aborted = false;
		byte[] buffer = new byte[64 * 1024];
		// Counting starts at offset so a resumed file shows its true share: e.g. 50 of 100 bytes
		// already present plus 25 read gives 75.
		long done = offset;
		int read;
		while ((read = in.read(buffer)) > 0) {
			// The check comes before the write, so the chunk just read is dropped when stopping.
			if (aborted || monitor.isStopped) {
				return false;
			}
			out.write(buffer, 0, read);
			done += read;
			// A zero size reports 0 instead of dividing by zero; e.g. 65536 of 262144 gives 25.
			percentDone = size > 0 ? done * 100 / size : 0;
		}
		return true;
	}

	/**
	 * Counts only the entries that are not folders, to grow the monitor's total.
	 */
	private static int countFiles(List<TurboFile> files) {
		int count = 0;
		for (TurboFile file : files) {
			if (!file.isFolder()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The exception carries the FTP server's last reply, which is why check is used only on FTP
	 * paths.
	 */
	private void check(boolean ok) throws IOException {
		if (!ok) {
			throw new IOException(ftp.getReplyString());
		}
	}

	private static boolean isSet(String s) {
		return s != null && !s.isEmpty();
	}
}
