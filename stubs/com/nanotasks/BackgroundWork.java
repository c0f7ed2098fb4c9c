// Stand-in for the nanotasks library, written for this project: the work that
// Tasks.executeInBackground runs off the main thread.
package com.nanotasks;

public interface BackgroundWork<T> {
	T doInBackground() throws Exception;
}
