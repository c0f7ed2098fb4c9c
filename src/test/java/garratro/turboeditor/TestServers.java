package garratro.turboeditor;

import java.io.File;
import java.security.PublicKey;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Embedded FTP and SFTP servers on 127.0.0.1 with ephemeral ports, for one user (USER, PASSWORD)
 * with write access to a given folder. Call stop() when done.
 */
public class TestServers {

	public static final String HOST = "127.0.0.1";
	public static final String USER = "tester";
	public static final String PASSWORD = "secret";

	private FtpServer ftp;
	private SshServer sftp;

	/**
	 * Starts an FTP server whose root is home; tls adds explicit TLS (AUTH TLS) with a self-signed
	 * key made by keytool in home's parent folder. Returns the port.
	 */
	public int startFtp(File home, boolean tls) throws Exception {
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);

		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress(HOST);
		listenerFactory.setPort(0);
		if (tls) {
			File keystore = new File(home.getParentFile(), "ftps-" + System.nanoTime() + ".p12");
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-keyalg", "RSA", "-alias", "ftps", "-dname", "CN=" + HOST, "-validity", "2",
					"-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			ssl.setKeystoreFile(keystore);
			ssl.setKeystorePassword(PASSWORD);
			listenerFactory.setSslConfiguration(ssl.createSslConfiguration());
			listenerFactory.setImplicitSsl(false);
		}
		Listener listener = listenerFactory.createListener();
		FtpServerFactory serverFactory = new FtpServerFactory();
		serverFactory.setUserManager(users);
		serverFactory.addListener("default", listener);
		ftp = serverFactory.createServer();
		ftp.start();
		return listener.getPort();
	}

	/**
	 * Starts an SFTP server whose "/" is root, taking USER with PASSWORD or with the private key
	 * of publicKey (null: password only). The host key lives in memory. Returns the port.
	 */
	public int startSftp(File root, final PublicKey publicKey) throws Exception {
		sftp = SshServer.setUpDefaultServer();
		sftp.setHost(HOST);
		sftp.setPort(0);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sftp.setPasswordAuthenticator(new PasswordAuthenticator() {

			@Override
			public boolean authenticate(String username, String password, ServerSession session) {
				return USER.equals(username) && PASSWORD.equals(password);
			}
		});
		sftp.setPublickeyAuthenticator(new PublickeyAuthenticator() {

			@Override
			public boolean authenticate(String username, PublicKey key, ServerSession session) {
				return USER.equals(username) && publicKey != null && KeyUtils.compareKeys(publicKey, key);
			}
		});
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sftp.start();
		return sftp.getPort();
	}

	public void stop() throws Exception {
		if (ftp != null) {
			ftp.stop();
			ftp = null;
		}
		if (sftp != null) {
			sftp.stop(true);
			sftp = null;
		}
	}
}
