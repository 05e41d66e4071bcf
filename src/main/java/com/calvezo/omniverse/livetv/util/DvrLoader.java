/*
 * Removes DVR entries on the server in the background and can report each outcome back on an
 * activity's UI thread. remove wraps the ID in a Task and submits a TaskLoader to a shared thread
 * pool. The TaskLoader initializes the shared API instance if needed, then calls removeFromDvr. It
 * then hands the Task to the IDvrAction callback through complete. An exception leaves the result
 * false, so callers see a failed removal rather than an error.
 */
package com.calvezo.omniverse.livetv.util;

import android.app.Activity;
import android.content.Context;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DvrLoader {

    private API mAPI;

    private Context mContext;

    private IDvrAction mAction;

    private ExecutorService mExecutorService;

    public static final int ACTION_REMOVE = 1;

    /**
     * With no context or callback, removals still run, but no completion is ever reported.
     */
    public DvrLoader() {
        init();
    }

    public DvrLoader(Context context, IDvrAction action) {
        mContext = context;
        mAction = action;
        init();
    }

    /**
     * Initialization of DvrLoader
     */
    private void init() {
        // A cached pool starts threads on demand, so several removals can run at once and their
        // completions may arrive in any order.
        mExecutorService = Executors.newCachedThreadPool();
        mAPI = API.getInstance();
    }

    /**
     * Removes DVR from the server
     * @param dvrId Parameter for removing DVR from server
     */
    public void remove(int dvrId) {
        Task task = new Task(dvrId);
        initTaks(task);
    }

    private void initTaks(Task task) {
        mExecutorService.submit(new TaskLoader(task));
    }

    private class TaskLoader implements Runnable {

        private Task mTask;

        /**
         * Constructor
         * @param task
         */
        TaskLoader(Task task) {
            mTask = task;
        }

        @Override
        public void run() {
            try {
                // checking if API is initialized
                if (!API.isAvailable()) mAPI.init();

                // removing DVR from server
                if (mTask.getTask() == ACTION_REMOVE) {
                    // If removeFromDvr throws, setResult is skipped and the result keeps its
                    // default of false.
                    mTask.setResult(mAPI.removeFromDvr(mTask.getDvrId()));
                }
            } catch (Exception e) {
                Log.d("DvrLoader: DvrLoad - " + e.getMessage());
            }

            // This is reached after failures too, so the UI is told about failed removals as well
            // as successful ones.
            if (mContext != null && mAction != null) {
                complete();
            }
        }

		/**
		 * Finishes the task and updates user interface
		 */
        private void complete() {
            if (mContext == null) return;
            // The constructor's context must be an Activity, because this cast runs on the worker
            // thread before runOnUiThread.
            Activity activity = (Activity) mContext;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAction != null) mAction.updateDvr(mTask.getResult(), mTask.getTask());
                }
            });
        }
    }

	/**
	 * Holds loading info
	 */
    private class Task {

        private int mTask;

        private int mDvrId;

        private boolean mResult = false;

        public Task(int dvrId) {
            mDvrId = dvrId;
            // Every Task gets ACTION_REMOVE, so the callback always receives that action code.
            mTask = ACTION_REMOVE;
        }

        /**
         * Gets DVR ID
         * @return DVR ID
         */
        public int getDvrId() {
            return mDvrId;
        }

        /**
         * Gets task
         * @return int task
         */
        public int getTask() {
            return mTask;
        }

        /**
         * Gets result
         * @return boolean result
         */
        public boolean getResult() {
            return mResult;
        }

        /**
         * Sets result
         * @param result
         */
        public void setResult(boolean result) {
            mResult = result;
        }
    }

}
