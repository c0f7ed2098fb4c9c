package garratro.turboeditor.util;

public class StringHelper {

	/**
	 * Joins a folder and a name with one "/": "/a" and "b" or "/a/" and "b" give "/a/b". A null
	 * or empty folder gives the name alone.
	 */
	public static String join(String folder, String name) {
		if (folder == null || folder.isEmpty()) {
			return name;
		}
		return folder.endsWith("/") ? folder + name : folder + "/" + name;
	}
}
