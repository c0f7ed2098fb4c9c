package garratro.turboeditor;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.util.helpers.FileHelper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's screen tests share: the app started as the launcher starts it, and waiting for
 * the background work that posts its results to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Context app;

	@Before
	public void prepareStorage() {
		app = RuntimeEnvironment.getApplication();
		// FileHelper keeps the storage root of the first test in this JVM
		new File(FileHelper.SD_CARD_ROOT).mkdirs();
	}

	protected static ActivityController<ClientActivity> startClient() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<ClientActivity> controller = Robolectric.buildActivity(ClientActivity.class, launcher).setup();
		idle(200);
		return controller;
	}

	/**
	 * Runs the main looper until the condition holds, for at most 15 s.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not met in time");
	}

	/**
	 * Runs the main looper for the given time, letting background work finish.
	 */
	protected static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * The texts of the TextViews shown under view, in layout order.
	 */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return texts;
	}
}
