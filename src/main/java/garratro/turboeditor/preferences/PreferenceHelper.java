package garratro.turboeditor.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import garratro.turboeditor.R;

/**
 * The app's settings, in the default SharedPreferences that res/xml/app_preferences also writes.
 */
public class PreferenceHelper {

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getHideDotFiles(Context context) {
		return getPrefs(context).getBoolean("hide_dot_files", false);
	}

	public static boolean getIsPro(Context context) {
		return getPrefs(context).getBoolean("is_pro", false);
	}

	public static void setIsPro(Context context, boolean value) {
		getPrefs(context).edit().putBoolean("is_pro", value).apply();
	}

	public static void setIsProTextEditor(Context context, boolean value) {
		getPrefs(context).edit().putBoolean("is_pro_text_editor", value).apply();
	}

	/**
	 * One of the strings of R.array.list_type; two lines by default.
	 */
	public static String getListType(Context context) {
		return getPrefs(context).getString("list_type", context.getString(R.string.two_lines_list));
	}

	public static void setListType(Context context, String value) {
		getPrefs(context).edit().putString("list_type", value).apply();
	}

	/**
	 * 0 name, 1 modification date, 2 size, 3 type.
	 */
	public static int getSortId(Context context) {
		return getPrefs(context).getInt("sort_id", 0);
	}

	public static void setSortId(Context context, int value) {
		getPrefs(context).edit().putInt("sort_id", value).apply();
	}

	/**
	 * 0 dark, 1 light, 2 black.
	 */
	public static int getTheme(Context context) {
		return getPrefs(context).getInt("theme", 0);
	}

	/**
	 * One of the strings of R.array.unit_measurement_file_size; empty (sizes shown in the best
	 * unit) by default.
	 */
	public static String getUnitOfMeasurement(Context context) {
		return getPrefs(context).getString("unit_measurement", "");
	}

	public static void setUnitOfMeasurement(Context context, String value) {
		getPrefs(context).edit().putString("unit_measurement", value).apply();
	}
}
