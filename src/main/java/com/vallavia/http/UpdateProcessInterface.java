/*
 * Callback that receives download progress on the main thread as a percentage from 0 to 100.
 */
package com.vallavia.http;

public interface UpdateProcessInterface {
	void processUpdate(int process);
}
