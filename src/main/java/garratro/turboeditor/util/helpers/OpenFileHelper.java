package garratro.turboeditor.util.helpers;

/**
 * The id (lastModified plus length) of the file last opened in an editor, which ClientActivity
 * compares when it comes back to tell whether the file changed.
 */
public class OpenFileHelper {

	private static long id;

	public static long getId() {
		return id;
	}

	public static void setId(long newId) {
		id = newId;
	}
}
