/*
 * Task uses these callbacks to report a progress message and to report completion or cancellation.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager;

public interface IProgressTracker {
	void onProgress( String msg );
	void onComplete();
}
