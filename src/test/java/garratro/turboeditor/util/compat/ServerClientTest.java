/*
 * Tests ServerClient on its own against TestServers' FTP and SFTP servers, which serve the
 * temporary folder remote, with local as the other end of transfers. Tests connect through ftp(),
 * sftp() or an account built by account, then call listing, navigation, file operation or transfer
 * methods and check the files on disk. The ProgressMonitor from monitor() counts newFile calls in
 * newFiles and sums willHaveToTransferMoreFiles counts in moreFiles, which folder transfer tests
 * check afterwards. tearDown disconnects the client before stopping the servers.
 */
package garratro.turboeditor.util.compat;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garratro.turboeditor.TestServers;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final TestServers servers = new TestServers();
	private final ServerClient client = new ServerClient();
	private File remote, local;
	/**
	 * Start at 0 because JUnit builds a new test instance for each test.
	 */
	private int newFiles, moreFiles;

	@Before
	public void setUp() throws Exception {
		remote = tmp.newFolder("remote");
		local = tmp.newFolder("local");
	}

	@After
	public void tearDown() throws Exception {
		client.disconnect();
		servers.stop();
	}

	// connecting

	@Test
	public void ftpWithAWrongPasswordStaysUnconnectedAndSaysWhy() throws Exception {
		try {
			client.connectFTP(account(servers.startFtp(remote, false)), "wrong");
			fail("refused login");
		} catch (IOException e) {
			// FTP reply code 530 means login refused; the exception carries the server's reply.
			assertTrue(e.getMessage(), e.getMessage().startsWith("530"));
		}
		assertFalse(client.isConnected());
		// The client keeps the same refusal for lastError after the failed connect.
		assertTrue(client.lastError(), client.lastError().startsWith("530"));
	}

	@Test
	public void ftpsWithExplicitTlsListsOverAProtectedDataChannel() throws Exception {
		write(new File(remote, "a.txt"), "abc");
		GenericAccount account = account(servers.startFtp(remote, true));
		// The protocol setting is changed from its default so the client talks TLS to the TLS
		// enabled server.
		account.setFtpProtocol(1);
		client.connectFTP(account, TestServers.PASSWORD);
		assertEquals("a.txt", client.listFiles(true).get(0).getName());
	}

	@Test
	public void sftpLogsInWithAnEncryptedPrivateKey() throws Exception {
		// A 2048 bit RSA pair; the private key file is encrypted with "pass" and the server is
		// started accepting only its public key.
		KeyPair key = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
		File keyFile = new File(tmp.getRoot(), "id_rsa");
		key.writePrivateKey(keyFile.getPath(), "pass".getBytes(StandardCharsets.UTF_8));
		GenericAccount account = account(servers.startSftp(remote,
				new ByteArrayBuffer(key.getPublicKeyBlob()).getRawPublicKey()));
		account.setPrivateKeyPath(keyFile.getPath());
		account.setUsePassphrase(true);
		account.setPassphrase("pass");
		// No password is given, so the login can only succeed through the encrypted key and its
		// passphrase.
		client.connectSFTP(account, null);
		assertTrue(client.isConnected());
	}

	// listing and navigating

	@Test
	public void ftpListsSizesAndFoldersAndSkipsHiddenFiles() throws Exception {
		write(new File(remote, "a.txt"), "12345");
		new File(remote, "dir").mkdir();
		write(new File(remote, ".hidden"), "x");
		ftp();
		// With false the dotfile is listed too: three entries, against two with true.
		assertEquals(3, client.listFiles(false).size());
		List<TurboFile> files = client.listFiles(true);
		assertEquals(2, files.size());
		for (TurboFile file : files) {
			assertEquals(file.getName().equals("dir"), file.isFolder());
			// Pathnames are absolute from the server root, "/" plus the name.
			assertEquals(file.isFolder() ? "/dir" : "/a.txt", file.getPathname());
			assertTrue(file.isFolder() || file.getSize() == 5);
		}
	}

	@Test
	public void sftpStartsInTheRemoteFolderGoesDownAndUpAndNotAboveRoot() throws Exception {
		new File(remote, "docs/sub").mkdirs();
		GenericAccount account = account(servers.startSftp(remote, null));
		account.setRemoteFolder("docs");
		client.connectSFTP(account, TestServers.PASSWORD);
		// The remote folder "docs" becomes the default directory "/docs" after login.
		assertEquals("/docs", client.getDefaultDirectory());
		client.changeDirectory("sub");
		assertEquals("/docs/sub", client.getCurrentDirectory());
		client.changeDirectoryUp();
		client.changeDirectoryUp();
		// Two ups go from "/docs/sub" to "/docs" and then to "/".
		assertEquals("/", client.getCurrentDirectory());
		try {
			client.changeDirectoryUp();
			fail();
		} catch (RuntimeException expected) {
			// Going above the root throws and leaves the current directory at "/".
			assertEquals("/", client.getCurrentDirectory());
		}
	}

	// file operations

	@Test
	public void ftpCreatesRenamesAndDeletesAFolderWithContents() throws Exception {
		ftp();
		client.createDirectory("/dir");
		client.changeDirectory("/dir");
		// Created relative to the current directory "/dir".
		client.createFile("new.txt");
		client.createDirectory("/dir/inner");
		// Written on disk so the folder holds nested content the rename and delete must carry
		// along.
		write(new File(remote, "dir/inner/deep.txt"), "x");
		client.renameFile("/dir/new.txt", "/dir/renamed.txt");
		client.renameDirectory("/dir", "/moved");
		assertTrue(new File(remote, "moved/renamed.txt").isFile());
		client.changeDirectory("/", false);
		// Removes the folder together with its renamed file and the inner folder.
		client.deleteDirectory("/moved");
		assertFalse(new File(remote, "moved").exists());
	}

	// transfers

	@Test
	public void ftpDownloadsAFolderTree() throws Exception {
		write(new File(remote, "tree/a.txt"), "a");
		write(new File(remote, "tree/sub/b.txt"), "bb");
		ftp();
		client.downloadDirectory(new TurboFile("/", "tree", 0, 0, true, false),
				new TurboFile(local.getPath(), "tree", 0, 0, true, false), monitor());
		assertEquals("bb", read(new File(local, "tree/sub/b.txt")));
		assertEquals("a", read(new File(local, "tree/a.txt")));
		// The tree holds two files, a.txt and sub/b.txt, and both counters end at 2.
		assertEquals(2, newFiles);
		assertEquals(2, moreFiles);
	}

	@Test
	public void sftpUploadsAFolderTree() throws Exception {
		write(new File(local, "tree/a.txt"), "a");
		write(new File(local, "tree/sub/b.txt"), "bb");
		sftp();
		client.uploadDirectory(new TurboFile("/", "tree", 0, 0, true, false),
				new TurboFile(new File(local, "tree")), monitor());
		assertEquals("bb", read(new File(remote, "tree/sub/b.txt")));
		assertEquals("a", read(new File(remote, "tree/a.txt")));
		assertEquals(2, newFiles);
		assertEquals(2, moreFiles);
	}

	@Test
	public void sftpReportsAnExistingTargetWithoutActionAndLeavesIt() throws Exception {
		write(new File(local, "a.txt"), "new");
		write(new File(remote, "a.txt"), "old");
		sftp();
		TurboFile source = new TurboFile(new File(local, "a.txt"));
		ProgressMonitor monitor = monitor();
		client.uploadFile(new TurboFile("/", "a.txt", 0, 0, false, false), source, monitor);
		// Without a transfer action the existing target is not touched; the source object itself
		// is recorded as ambiguous.
		assertEquals(1, monitor.getAmbiguosFiles().size());
		assertTrue(source == monitor.getAmbiguosFiles().get(0));
		assertEquals("old", read(new File(remote, "a.txt")));
		// No newFile call, since nothing was transferred.
		assertEquals(0, newFiles);
	}

	@Test
	public void ftpOverwritesAnExistingTarget() throws Exception {
		write(new File(remote, "a.txt"), "new");
		// The local file is longer, so the overwrite must also truncate it.
		write(new File(local, "a.txt"), "older");
		ftp();
		TurboFile source = client.listFiles(true).get(0);
		source.setTransferAction(TransferAction.OVERWRITE);
		client.downloadFile(source, new TurboFile(local.getPath(), "a.txt", 0, 0, false, false), monitor());
		assertEquals("new", read(new File(local, "a.txt")));
		// The finished download leaves the client's percentage at 100.
		assertEquals(100, client.getPercentDone());
	}

	@Test
	public void ftpResumesAnUploadWithOnlyTheMissingTail() throws Exception {
		write(new File(local, "a.txt"), "0123456789");
		// a different head shows that only the tail was sent
		write(new File(remote, "a.txt"), "ABCDE");
		ftp();
		TurboFile source = new TurboFile(new File(local, "a.txt"));
		source.setTransferAction(TransferAction.RESUME);
		client.uploadFile(new TurboFile("/", "a.txt", 0, 0, false, false), source, monitor());
		// Resume appends from the remote length: 5 bytes "ABCDE" exist, so "56789" from offset 5
		// of "0123456789" is sent.
		assertEquals("ABCDE56789", read(new File(remote, "a.txt")));
	}

	/**
	 * Builds an account for the test host, user and the port the started server listens on.
	 */
	private GenericAccount account(int port) {
		GenericAccount account = new GenericAccount();
		account.setHost(TestServers.HOST);
		account.setPort(port);
		account.setUsername(TestServers.USER);
		return account;
	}

	private void ftp() throws Exception {
		client.connectFTP(account(servers.startFtp(remote, false)), TestServers.PASSWORD);
	}

	private void sftp() throws Exception {
		client.connectSFTP(account(servers.startSftp(remote, null)), TestServers.PASSWORD);
	}

	private ProgressMonitor monitor() {
		return new ProgressMonitor(client) {

			@Override
			public void newFile(String name) {
				newFiles++;
			}

			@Override
			public void willHaveToTransferMoreFiles(int count) {
				moreFiles += count;
			}

			@Override
			public void percentDone(int percent) {
			}
		};
	}

	private static void write(File file, String text) throws Exception {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	private static String read(File file) throws Exception {
		// Throws on a missing file, so a test reading an absent file fails.
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}
}
