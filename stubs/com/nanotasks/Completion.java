// Stand-in for the nanotasks library, written for this project: receives the result of a
// background work on the main thread, with the context given to Tasks.executeInBackground.
package com.nanotasks;

import android.content.Context;

public interface Completion<T> {
	void onSuccess(Context context, T result);

	void onError(Context context, Exception e);
}
