package garratro.turboeditor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(Context context, int messageId) {
		showShort(context, context.getString(messageId));
	}

	/**
	 * Shows the exception's message, or its class name when it has none.
	 */
	public static void showShort(Context context, Exception e) {
		showShort(context, e.getMessage() != null ? e.getMessage() : e.toString());
	}
}
