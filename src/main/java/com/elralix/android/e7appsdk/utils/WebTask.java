/*
 * Callback for WebTaskHandler; onPostExecute calls it on the main thread.
 */
package com.elralix.android.e7appsdk.utils;

/**
 * What to do with the answer of a WebTaskHandler request: the body, or null and the error.
 */
public interface WebTask {

	void doTask(String result, String message);
}
