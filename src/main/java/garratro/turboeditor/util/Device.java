package garratro.turboeditor.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public class Device {

	/**
	 * A large or extra-large screen, where ClientActivity shows the two panes side by side.
	 */
	public static boolean getIsTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean hasKitKatApi() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
