/*
 * Posts and replaces the app's transfer notifications through the system NotificationManager. Each
 * public method picks a fixed id and a title string and then goes through one shared builder path,
 * so calling the same method again updates the shown notice in place.
 */
package garratro.turboeditor.util.helpers;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import garratro.turboeditor.R;

/**
 * The transfer notifications: one with the progress while a transfer runs, one when a single
 * file has been downloaded or uploaded.
 */
public class NotificationHelper {

	/**
	 * Downloads and uploads have their own ids, so both progress notices can show at once.
	 */
	private static final int ID_DOWNLOAD = 1;
	private static final int ID_UPLOAD = 2;
	/**
	 * Both completion notices share this id, so a finished upload replaces the notice of a
	 * finished download, and the other way round.
	 */
	private static final int ID_ENDED = 3;

	public static void updateDownload(Context context, String name, int progress, int max) {
		notify(context, ID_DOWNLOAD, context.getString(R.string.download), name, progress, max);
	}

	public static void updateUpload(Context context, String name, int progress, int max) {
		notify(context, ID_UPLOAD, context.getString(R.string.upload), name, progress, max);
	}

	public static void downloadEnded(Context context, String path) {
		notify(context, ID_ENDED, context.getString(R.string.download_completato), path, 0, 0);
	}

	public static void uploadEnded(Context context, String path) {
		notify(context, ID_ENDED, context.getString(R.string.upload_completato), path, 0, 0);
	}

	public static void cancelAll(Context context) {
		getManager(context).cancelAll();
	}

	/**
	 * A max of 0 gives a notification without a progress bar.
	 */
	private static void notify(Context context, int id, String title, String text, int progress, int max) {
		// With max above 0 the notice is ongoing and stays when tapped. With max 0 it can be
		// swiped away and closes when tapped. A negative max gives neither behaviour.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setOngoing(max > 0)
				.setAutoCancel(max == 0);
		if (max > 0) {
			// A determinate bar: updateDownload(context, "a.txt", 40, 100) shows it 40% full.
			builder.setProgress(max, progress, false);
		}
		getManager(context).notify(id, builder.build());
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
