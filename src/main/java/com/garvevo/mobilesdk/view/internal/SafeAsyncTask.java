package com.garvevo.mobilesdk.view.internal;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

/**
 * Wrapper around {@link AsyncTask} that runs every callback through a
 * {@link SafeRunnable}.
 * 
 * 
 * 
 */
public abstract class SafeAsyncTask<Params, Progress> {

    // Inner delegate that forwards the AsyncTask callbacks to the enclosing
    // class. It is private so it cannot be used directly.
    private class SafeTask extends AsyncTask<Params, Progress, Void> 
    {
	/**
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected Void doInBackground(final Params... params) 
	{
	    // The subclass's Void result is discarded; this task always completes with null.
	    final SafeRunnable safeRunnable = new SafeRunnable() 
	    {
		public void safeRun() {
		    SafeAsyncTask.this.doInBackground(params);
		}
	    };

	    safeRunnable.run();

	    return null;
	}

	protected void onCancelled() 
	{
	    final SafeRunnable safeRunnable = new SafeRunnable() 
	    {
		public void safeRun() 
		{
		    SafeAsyncTask.this.onCancelled();
		}
	    };

	    safeRunnable.run();
	    
	}

	protected void onCancelled(final Void result) 
	{
	    final SafeRunnable safeRunnable = new SafeRunnable() 
	    {
		public void safeRun() 
		{
		    SafeAsyncTask.this.onCancelled(result);
		}
	    };

	    safeRunnable.run();
	}

	protected void onPostExecute(final Void result) 
	{
	    final SafeRunnable safeRunnable = new SafeRunnable() 
	    {
		public void safeRun() 
		{
		    SafeAsyncTask.this.onPostExecute(result);
		}
	    };

	    safeRunnable.run();
	}

	protected void onPreExecute() 
	{
	    final SafeRunnable safeRunnable = new SafeRunnable() 
	    {
		public void safeRun() 
		{
		    SafeAsyncTask.this.onPreExecute();
		}
	    };

	    safeRunnable.run();
	}

	protected void onProgressUpdate(final Progress... values) 
	{
	    final SafeRunnable safeRunnable = new SafeRunnable() 
	    {
		public void safeRun() 
		{
		    SafeAsyncTask.this.onProgressUpdate(values);
		}
	    };

	    safeRunnable.run();
	}

	/**
	 * Exposes {@link AsyncTask#publishProgress(Object...)}, which is
	 * protected and final, to the enclosing class.
	 * 
	 * @param values
	 */
	public final void publishTheProgress(final Progress... values) 
	{
	    this.publishProgress(values);
	}
    }

    /**
     * There is one delegate per instance, and an AsyncTask can run only once. Calling execute a
     * second time on the same SafeAsyncTask therefore throws IllegalStateException.
     */
    private SafeTask mDelegate = new SafeTask();

    /**
     * Subclasses must implement this just like {@link AsyncTask}.
     * 
     * @param params
     * @return The result of the task
     */
    protected abstract Void doInBackground(final Params... params);

    /**
     * By default does nothing.
     */
    protected void onCancelled() 
    {
	// Do nothing
    }

    /**
     * By default calls {@link #onCancelled()}.
     * 
     * @param result
     */
    protected void onCancelled(final Void result) 
    {
	// This mirrors AsyncTask, where the result-taking variant falls back to the no-argument one.
	onCancelled();
    }

    /**
     * By default does nothing.
     * 
     * @param result
     */
    protected void onPostExecute(final Void result) 
    {
	// Do nothing
    }

    /**
     * By default does nothing.
     */
    protected void onPreExecute() 
    {
	// Do nothing
    }

    /**
     * By default does nothing.
     * 
     * @param progress
     */
    protected void onProgressUpdate(final Progress... progress) 
    {
	// Do nothing
    }

    /**
     * Execute this task async
     * 
     * @param params
     * @return the underlying AsyncTask
     */
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final AsyncTask<Params, Progress, Void> execute(final Params... params) 
		{
	    
	    // From Honeycomb on, plain execute runs tasks one after another on a single thread. The
	    // thread pool lets this task run alongside other tasks.
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    {
	    	return mDelegate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	    } else {
		
		// executeOnExecutor does not exist before Honeycomb, so the plain call is the only option
		// there.
		return mDelegate.execute(params);
	    }
	}

    /**
     * As with AsyncTask, this is meant to be called from doInBackground. The update is then
     * delivered to onProgressUpdate on the UI thread.
     */
    public void publishProgress(Progress... progress) 
    {
	mDelegate.publishTheProgress(progress);
    }

    public boolean cancel(boolean interrupt) 
    {
	
	return mDelegate.cancel(interrupt);
    }

    public boolean isCancelled() 
    {
	
	return mDelegate.isCancelled();
    }

    public AsyncTask.Status getStatus() 
    {
	
	return mDelegate.getStatus();
    }
}
