/*
 * A unit of work whose run result Task returns from doInBackground.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

public interface ICommand {
	Object run();
}
