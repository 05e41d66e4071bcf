package com.calvezo.omniverse.livetv.util.AsyncTaskManager;

import android.os.AsyncTask;

import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.ICommand;

/**
 * Runs an ICommand off the UI thread and forwards progress and completion to at most one
 * IProgressTracker.
 */
public final class Task extends AsyncTask<Void, String, Object> {
	private ICommand _command;
	private Object mResult;
	private IProgressTracker mProgressTracker;
	private String mMessage = "Loading ...";

	public Task( ICommand command ) {
		_command = command;
	}
	
	public void setMessage(String msg) {
		mMessage = msg;
	}
	
	public String getCommandName() {
		// For example, LoginCommand gives "Login"; every occurrence of "Command" is removed.
		return _command.getClass().getSimpleName().replace( "Command", "" ).trim();
	}

	// set the current Progress Tracker  
	public void setProgressTracker( IProgressTracker progressTracker ) {
		mProgressTracker = progressTracker;
		// publish current progress to progress tracker  
		if ( mProgressTracker != null ) {
			mProgressTracker.onProgress( mMessage );
			// A tracker attached after the task finished still receives onComplete.
			if ( getStatus() == Status.FINISHED ) {
				mProgressTracker.onComplete();
			}
		}
	}	

	// Notify the current Progress Tracker when the task is cancelled  
	@Override
	protected void onCancelled() {
		if ( mProgressTracker != null ) {
			mProgressTracker.onComplete();
		}
		// The tracker is dropped after cancellation so that it gets no further calls.
		mProgressTracker = null;
	}
	
	@Override
	protected void onProgressUpdate( String... values ) {
		// publish current progress to progress tracker  
		if ( mProgressTracker != null ) {
			// The published values are ignored; the tracker always gets mMessage.
			mProgressTracker.onProgress( mMessage );
		}
	}

	@Override
	protected Object doInBackground( Void... params ) {
		// Long operation to get result
		return _command.run();
	}
	
	@Override
	// The task is complete, tell the progress tracker.  
	protected void onPostExecute( Object result ) {
		// cache the result  
		mResult = result;
		// check if progress tracker is set or not  
		if ( mProgressTracker != null ) {
			mProgressTracker.onComplete();
		}
		// The tracker is dropped after completion; reattaching one later replays onComplete
		// through setProgressTracker.
		mProgressTracker = null;
	}
}
