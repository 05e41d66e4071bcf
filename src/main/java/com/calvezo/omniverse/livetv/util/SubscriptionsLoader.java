package com.calvezo.omniverse.livetv.util;

import android.app.Activity;
import android.content.Context;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.Subscription;
import com.calvezo.omniverse.livetv.api.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Adds and removes subscriptions in the server side cart asynchronously.
 */
public class SubscriptionsLoader {

    private API mAPI;

    private Context mContext;

    private SubscriptionCartAction mAction;

    private ExecutorService mExecutorService;

    /**
     * Called on the UI thread; task is ACTION_ADD or ACTION_REMOVE, and result is false if the
     * server call threw.
     */
    public static interface SubscriptionCartAction {
        public void onComplete(boolean result, int task, Subscription subscription);
    }

    public static final int ACTION_ADD = 1;

    public static final int ACTION_REMOVE = 2;

    /**
     * Constructor
     */
    public SubscriptionsLoader() {
        // With no context and action the calls still run, but nothing is reported back.
        init();
    }

    /**
     * Constructor
     *
     * @param context
     * @param action
     */
    public SubscriptionsLoader(Context context, SubscriptionCartAction action) {
        mContext = context;
        mAction = action;
        init();
    }

    /**
     * Initialization of SubscriptionsLoader
     */
    private void init() {
        // Cached pool, so requests run at the same time; an add and a remove for the same
        // subscription can reach the server in either order.
        mExecutorService = Executors.newCachedThreadPool();
        mAPI = API.getInstance();
    }

    /**
     * Adds subscription to the server side cart
     *
     * @param subscription Subscription from the server side
     */
    public void add(Subscription subscription) {
        // Null subscriptions are dropped here without a callback.
        if (subscription == null) return;
        Task task = new Task(subscription, ACTION_ADD);
        initTaks(task);
    }

    /**
     * Removing subscription from server side cart
     *
     * @param subscription
     */
    public void remove(Subscription subscription) {
        if (subscription == null) return;
        Task task = new Task(subscription, ACTION_REMOVE);
        initTaks(task);
    }

    /**
     * Adds task into queue
     *
     * @param task
     */
    private void initTaks(Task task) {
        mExecutorService.submit(new TaskLoader(task));
    }

    private class TaskLoader implements Runnable {

        private Task mTask;

        /**
         * Constructor
         *
         * @param task
         */
        TaskLoader(Task task) {
            mTask = task;
        }

        @Override
        public void run() {
            // An exception leaves the result false, and onComplete still runs below.
            try {
                Subscription subscription = mTask.getSubscription();
                // Returning here leaves run before the callback, so a null subscription gets no
                // onComplete.
                if (subscription == null) return;
                // checking if API is initialized
                if (!API.isAvailable()) mAPI.init();
                // adding subscription to server side cart
                if (mTask.getTask() == ACTION_ADD) {
                    mTask.setResult(mAPI.addToCart(subscription));
                }
                // removing subscription from server side cart
                if (mTask.getTask() == ACTION_REMOVE) {
                    mTask.setResult(mAPI.removeFromCart(subscription));
                }
            } catch (Exception e) {
                Log.d("SubscriptionsLoader: TaskLoad - " + e.getMessage());
            }

            if (mContext != null && mAction != null) {
                complete();
            }
        }

        /**
         * Finishes the task and updates user interface
         */
        private void complete() {
            if (mContext == null) return;
            // The context must be an Activity, because any other Context makes this cast throw.
            Activity activity = (Activity) mContext;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAction != null) {
                        // The same Subscription object passed to add or remove is handed back, so
                        // the caller can match the result to its request.
                        mAction.onComplete(mTask.getResult(), mTask.getTask(), mTask.getSubscription());
                    }
                }
            });
        }
    }

    /**
     * Holds subscription action
     */
    private class Task {

        private int mTask;

        private Subscription mSubscription;

        private boolean mResult = false;

        public Task(Subscription subscription, int task) {
            mSubscription = subscription;
            mTask = task;
        }

        /**
         * Gets subscription
         *
         * @return Subscription model
         */
        public Subscription getSubscription() {
            return mSubscription;
        }

        /**
         * Gets task
         *
         * @return int task
         */
        public int getTask() {
            return mTask;
        }

        /**
         * Gets result
         *
         * @return boolean result
         */
        public boolean getResult() {
            return mResult;
        }

        /**
         * Sets result
         *
         * @param result
         */
        public void setResult(boolean result) {
            mResult = result;
        }
    }
}
