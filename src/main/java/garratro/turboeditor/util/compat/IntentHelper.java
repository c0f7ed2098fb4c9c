/*
 * Keeps a client and a file path in one lazily created, process-wide instance, so one screen can
 * store them and another can read them back later. Each add replaces the earlier value under its
 * key.
 */
package garratro.turboeditor.util.compat;

import java.util.Hashtable;

public class IntentHelper {

	private static IntentHelper _instance;
	private final Hashtable<String, Object> _hash;

	private IntentHelper() {
		_hash = new Hashtable<String, Object>();
	}

	public static void addClient(final IServerClient client) {
		// Hashtable rejects null values, so passing null here throws NullPointerException.
		getInstance()._hash.put("client", client);
	}

	public static void addFilePath(final String path) {
		getInstance()._hash.put("filePath", path);
	}

	public static ServerClient getClient() {
		return (ServerClient) getInstance()._hash.get("client");
	}

	public static String getFilePath() {
		return (String) getInstance()._hash.get("filePath");
	}

	private static IntentHelper getInstance() {
		if (_instance == null) {
			_instance = new IntentHelper();
		}
		return _instance;
	}

}
