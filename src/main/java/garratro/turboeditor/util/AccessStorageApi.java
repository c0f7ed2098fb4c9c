package garratro.turboeditor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * The name and a local path of a file: or content: Uri.
 */
public class AccessStorageApi {

	/**
	 * The display name that the provider gives, or the last segment of the Uri.
	 */
	public static String getName(Context context, Uri uri) {
		String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
		return name != null ? name : uri.getLastPathSegment();
	}

	/**
	 * A file: Uri's path; for content: the provider's file path when it tells one, else a copy of
	 * the content in the app's cache folder under its display name.
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
		if (path != null) {
			return path;
		}
		try {
			File copy = new File(context.getCacheDir(), new File(getName(context, uri)).getName());
			InputStream in = context.getContentResolver().openInputStream(uri);
			FileUtils.copyInputStreamToFile(in, copy);
			return copy.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	private static String queryColumn(Context context, Uri uri, String column) {
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0) {
				return cursor.getString(cursor.getColumnIndex(column));
			}
		} catch (Exception e) {
			// the provider has no such column
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
