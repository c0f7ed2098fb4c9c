// Stand-in for the nanotasks library, written for this project: runs a BackgroundWork on a
// background thread, then posts its result (or the exception it threw) to the Completion on the
// main looper, passing along the context it was given.
package com.nanotasks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Tasks {
	private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "nanotasks");
			thread.setDaemon(true);
			return thread;
		}
	});

	private Tasks() {
	}

	public static <T> void executeInBackground(final Context context, final BackgroundWork<T> work,
			final Completion<T> completion) {
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				Exception error = null;
				try {
					result = work.doInBackground();
				} catch (Exception e) {
					error = e;
				}
				final T r = result;
				final Exception e = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (e == null)
							completion.onSuccess(context, r);
						else
							completion.onError(context, e);
					}
				});
			}
		});
	}
}
