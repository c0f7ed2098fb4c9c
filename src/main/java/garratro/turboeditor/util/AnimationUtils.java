/*
 * Starts an activity, with or without a request code, using a scale-up transition from a view's
 * full bounds through the support-library compat calls. Both overloads share scaleFrom. It gives a
 * null options bundle when no view is passed, so the start then uses the default transition.
 */
package garratro.turboeditor.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

public class AnimationUtils {

	/**
	 * Starts the activity growing out of the given view; without a view it starts plainly.
	 */
	public static void startActivityWithScale(Activity activity, Intent intent, View view) {
		ActivityCompat.startActivity(activity, intent, scaleFrom(view));
	}

	public static void startActivityWithScale(Activity activity, Intent intent, int requestCode, View view) {
		ActivityCompat.startActivityForResult(activity, intent, requestCode, scaleFrom(view));
	}

	private static Bundle scaleFrom(View view) {
		if (view == null) {
			return null;
		}
		return ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
	}
}
