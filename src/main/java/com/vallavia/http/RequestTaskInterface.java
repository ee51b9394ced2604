/*
 * Callback that receives, on the main thread, a request's reply text or a downloaded file's path,
 * or null on failure.
 */
package com.vallavia.http;

public interface RequestTaskInterface {
	void postExecute(String result);
}
