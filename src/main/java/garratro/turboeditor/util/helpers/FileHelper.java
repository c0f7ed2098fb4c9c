package garratro.turboeditor.util.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import garratro.turboeditor.util.MimeTypes;

public class FileHelper {

	public static final String SD_CARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String DOWNLOAD_FOLDER = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

	/**
	 * Where remote files are downloaded to be opened: a folder in the app's own cache, the one
	 * ActivityPictureView recognises.
	 */
	public static String getCacheFolder() {
		try {
			Context application = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			return new File(application.getCacheDir(), "opened").getAbsolutePath();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The extension as written, without the dot, or "" when the name has none.
	 */
	public static String getExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static boolean isZipFile(String name) {
		return getExtension(name).equalsIgnoreCase("zip");
	}

	public static boolean canOpenAsText(String name) {
		String extension = getExtension(name).toLowerCase();
		return Arrays.asList(MimeTypes.MIME_TEXT).contains(extension)
				|| Arrays.asList(MimeTypes.MIME_HTML).contains(extension)
				|| Arrays.asList(MimeTypes.MIME_CODE).contains(extension);
	}

	public static boolean canOpenAsImage(String name) {
		return Arrays.asList(MimeTypes.MIME_PICTURE).contains(getExtension(name).toLowerCase());
	}
}
