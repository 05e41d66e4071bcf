/*
 * Shows the subscriptions screen: it sets up the custom action bar with a home action and a
 * refresh action, links the refresh action to a lazily built SubscriptionsHelper, and routes
 * finished background tasks to that helper by command name. An AsyncTaskManager runs those tasks.
 * It is enabled while the activity is started or resumed and disabled on pause and stop. Its
 * running task is handed across configuration changes through the non-configuration instance. The
 * static instance field lets other code reach the most recently created activity.
 */
package com.calvezo.omniverse.livetv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.ScreenHelper;
import com.calvezo.omniverse.livetv.activity.action.HomeAction;
import com.calvezo.omniverse.livetv.activity.action.SubscriptionsRefreshAction;
import com.calvezo.omniverse.livetv.activity.helper.SubscriptionsHelper;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class SubscriptionsActivity extends Activity implements OnTaskCompleteListener {

    /**
     * Set in init and never cleared here, so it points to the latest activity created.
     */
    private static SubscriptionsActivity mInstance;
    private ActionBar mActionBar;
    private AsyncTaskManager mAsyncTaskManager;
    private SubscriptionsHelper mSubscriptionsHelper;
    private SubscriptionsRefreshAction mRefreshAction;


    public static SubscriptionsActivity getInstance() {
        return mInstance;
    }
    
    public Context getContext() {
        return this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        init();
    }

    
    /**
     * Created on first use and reused afterwards, so the refresh action and the task callbacks
     * share one helper.
     */
    public SubscriptionsHelper getSubscriptionsHelper() {
        if (mSubscriptionsHelper == null)
            mSubscriptionsHelper = new SubscriptionsHelper();
        return mSubscriptionsHelper;
    }

    
    private void init() {
        mInstance = this;
        initView();
        // Must run after initView, because the refresh action it wires up is only created in
        // initActionBar.
        initData();
    }

    
    private void initView() {
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        initActionBar();
        // check forced orientation
        if (ScreenHelper.isLargeScreen()) {
            // Large screens may rotate freely; every other screen is locked to portrait by the
            // else branch.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    

    private void initActionBar() {
        mActionBar.setEnabledMenu(false);
        mActionBar.setTitle(getString(R.string.subscriptions_title));
        mActionBar.setHomeAction(new HomeAction(this));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mRefreshAction = new SubscriptionsRefreshAction(getContext().getString(R.string.subscriptions_refresh));
        mActionBar.addAction(mRefreshAction);
    }
    
    
    private void initData() {
        if (mRefreshAction != null)
            mRefreshAction.setHelper(getSubscriptionsHelper());
    }
    
    
    /**
     * Built lazily, so the first caller, normally onStart, picks up any task kept from the
     * previous instance through getLastNonConfigurationInstance.
     */
    public AsyncTaskManager getAsyncTaskManager() {
        if (mAsyncTaskManager == null) {
            mAsyncTaskManager = new AsyncTaskManager(this, this);
            mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        }
        return mAsyncTaskManager;
    }

    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Hands the running task to the next instance, which receives it the first time
        // getAsyncTaskManager runs there.
        return getAsyncTaskManager().retainTask();
    }
    
    
    @Override
    public void onTaskComplete(Task task) {
        if (task == null) {
            Log.d("Subscriptions onTaskComplete: null");
            return;            
        }
        // A cancelled task closes the screen only when no subscriptions have been loaded yet;
        // otherwise the screen stays open with the data already held.
        if (task.isCancelled()) {
            Log.d("Subscriptions task canceled!");
            if (CalveZoTV.getInstance().getSubscriptions() == null)
                finish();
            return;
        }
        // Results are dispatched by command name, and names other than these two are ignored.
        if (task.getCommandName().equals("Subscriptions")) {
            getSubscriptionsHelper().onSubscriptions(task);
        }
        if (task.getCommandName().equals("Checkout")) {
            getSubscriptionsHelper().onCheckout(task);
        }
    }
    

    @Override
    protected void onStart() {
        super.onStart();
        getAsyncTaskManager().setEnabled(true);
    }
    
    
    @Override 
    protected void onStop() {
        super.onStop();
        getAsyncTaskManager().setEnabled(false);
    }   

    
    @Override 
    protected void onResume() {
        super.onResume();
        getAsyncTaskManager().setEnabled(true);
    }
    
    
    @Override
    protected void onPause() {
        super.onPause();
        getAsyncTaskManager().setEnabled(false);
    }
    

}
