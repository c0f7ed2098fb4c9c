/*
 * Launches the main screen under Robolectric with native graphics, so drawing the window fills
 * real pixels. It runs the main looper and redraws twenty times, which gives posted work time to
 * reach the screen. It then prints the visible texts and saves the last frame as a lossless PNG.
 */
package garratro.turboeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import garratro.turboeditor.activity.ClientActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches ClientActivity as the launcher does, prints the texts on
 * screen and writes target/start.png. Not a test of its own (surefire runs it only by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ClientActivity activity = Robolectric.buildActivity(ClientActivity.class, launcher).setup().get();
		View decor = activity.getWindow().getDecorView();
		// The bitmap is sized once from the decor view as it stands after setup. Every round draws
		// over the same bitmap, so the file holds the final frame.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			decor.draw(new Canvas(bitmap));
			Thread.sleep(20);
		}
		printTexts(decor);
		File png = new File("target/start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// isShown also checks every ancestor, so a visible child of a hidden group is skipped.
		if (!view.isShown()) {
			return;
		}
		// Empty texts are left out; the output follows depth-first layout order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
