package com.calvezo.omniverse.livetv.util.AsyncTaskManager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.calvezo.omniverse.livetv.api.util.Log;

/**
 * Shows one cancelable progress dialog for one Task at a time, reports the task's end to the
 * listener, and cancels the task when the dialog is cancelled.
 */
public final class AsyncTaskManager implements IProgressTracker, DialogInterface.OnCancelListener {
	private final OnTaskCompleteListener mTaskCompleteListener;
	private final ProgressDialog mProgressDialog;
	private Task mAsyncTask;
	private boolean mCanDisplayDialog = true;
	private boolean mEnabled = true;

	public AsyncTaskManager( Context context, OnTaskCompleteListener taskCompleteListener ) {
		mTaskCompleteListener = taskCompleteListener;
		mProgressDialog = new ProgressDialog( context );
		mProgressDialog.setIndeterminate( true );
		mProgressDialog.setCancelable( true );
		// Backing out of the dialog goes to onCancel, which cancels the running task.
		mProgressDialog.setOnCancelListener( this );
	}

	// call this to set up an ASyncTask  
	public boolean setupTask( Task asyncTask ) {
		boolean result = false;
		
		if ( !mEnabled ) {
			Log.d( "AsyncTaskManager: Disabled, cant setup task" );
		} else {
			mAsyncTask = asyncTask;//Shouldn't be any old tasks running when calling this  
			// Attaching the tracker publishes the task's current message at once, so the dialog
			// can appear before execution starts.
			mAsyncTask.setProgressTracker( this );
			mAsyncTask.execute();
			result = true;
		}
		
		return result;
	}

	public ProgressDialog getDialog() {
		return mProgressDialog;
	}

	public void setDialogHidden( boolean isHidden ) {
		mCanDisplayDialog = !isHidden;
	}
	
	public Task getTask() {
		return mAsyncTask;
	}
	
	/**
	 * Implement the IProgressTracker method 
	 */
	@Override
	public void onProgress( String message ) {
		if ( !mEnabled ) {
			Log.d( "AsyncTaskManager: Disabled, cant progress task" );
			if ( mAsyncTask != null ) {
				Log.d( "AsyncTaskManager: Disabled, on progress cancel task" );
				// Cancelling makes the Task call onCancelled, which calls onComplete and clears
				// the task here.
				mAsyncTask.cancel( true );
			}
		} else if ( mCanDisplayDialog ) {
			try {
				// The dialog is shown only once; later progress calls just update its text.
				if ( !mProgressDialog.isShowing() ) {
					mProgressDialog.show();
				}
			
				mProgressDialog.setMessage( message );
			} catch ( Exception ex ) {
				Log.d( "AsyncTaskManager onProgress: " + ex.getMessage() );				
			}
		}
	}
	
	// cancel the task  
	@Override
	public void onCancel( DialogInterface dialog ) {
		if ( mAsyncTask != null ) {
			mAsyncTask.cancel( true );
		}
		if ( mTaskCompleteListener != null ) {
			// The listener is told even when no task is set, and then it receives null.
			mTaskCompleteListener.onTaskComplete( mAsyncTask );
		}
		mAsyncTask = null;
		// Reset so the next task shows its dialog again, even if this one was hidden.
		mCanDisplayDialog = true;
	}
	
	/**
	 * Implement the IProgressTracker method 
	 */
	@Override
	public void onComplete() {
		// Hide the progress dialog, also one shown before the dialog was set hidden
		if ( mProgressDialog != null && mProgressDialog.isShowing() ) {
			try {
				mProgressDialog.dismiss();			
			} catch ( Exception e ) {
				Log.d( e.getMessage() );
			}
		}
		
		// If we have a listener, call them and pass the information from this sender.  
		if ( mTaskCompleteListener != null && mAsyncTask != null ) {
			mTaskCompleteListener.onTaskComplete( mAsyncTask );
		}
		mAsyncTask = null;
		mCanDisplayDialog = true;
	}
	
	// call this to detach the running task so it can be retained  
	public Object retainTask() {
		if ( mAsyncTask != null ) {
			// The detached task keeps running but reports to no tracker until handleRetainedTask
			// reattaches it.
			mAsyncTask.setProgressTracker( null );
		}
		return mAsyncTask;
	}
	
	// call this to restore a retained task and update the progress dialog  
	public void handleRetainedTask( Object instance ) {
		if ( instance instanceof Task ) {
			mAsyncTask = (Task) instance;
			// Reattaching republishes the message and, if the task already finished, runs
			// onComplete at once.
			mAsyncTask.setProgressTracker( this );
		}
	}
	
	// Determine if the task manage is currently running something  
	public boolean isWorking() {
		return mAsyncTask != null;
	}
	
	public void setEnabled( boolean enable ) {
		// Cancel only on a real change from enabled to disabled while a task is set.
		if ( !enable && mAsyncTask != null && mEnabled != enable ) {
			Log.d( "AsyncTaskManager: Disabled, cancel task" );
			mAsyncTask.cancel( true );
		}
		
		mEnabled = enable;
	}
	
	public boolean isEnabled() {
		return mEnabled;
	}
}
