/*
 * Receives the finished or cancelled Task from AsyncTaskManager, and the Task may be null on
 * cancel.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager;

public interface OnTaskCompleteListener {
	void onTaskComplete( Task task );
}
