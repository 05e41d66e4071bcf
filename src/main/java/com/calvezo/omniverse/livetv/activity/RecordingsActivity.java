/*
 * Hosts the recordings list screen. Background work runs through an AsyncTaskManager whose results
 * arrive in onTaskComplete, and the action bar's refresh action and the long-press menu both act
 * through one RecordingsHelper that owns the list adapter. Menu actions resolve the pressed row to
 * a Dvr through that adapter before handing it back to the helper. playDvr ends the screen by
 * returning the chosen recording to the activity that started it.
 */
package com.calvezo.omniverse.livetv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.action.HomeAction;
import com.calvezo.omniverse.livetv.activity.action.RecordingsRefreshAction;
import com.calvezo.omniverse.livetv.activity.helper.RecordingsHelper;
import com.calvezo.omniverse.livetv.adapter.RecordingsAdapter;
import com.calvezo.omniverse.livetv.api.model.Dvr;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class RecordingsActivity extends Activity implements OnTaskCompleteListener{
    private static RecordingsActivity mInstance;

    private ActionBar mActionBar;

    private AsyncTaskManager mAsyncTaskManager;
    private RecordingsHelper mRecordingsHelper;

    private RecordingsRefreshAction mRefreshAction;

    public static RecordingsActivity getInstance(){
        return mInstance;
    }

    public Context getContext(){
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordings);

        init();
    }

    /**
     * On creation the manager receives what the previous instance's
     * onRetainNonConfigurationInstance returned, so a task running before a configuration change
     * carries on into this instance.
     */
    public AsyncTaskManager getAsyncTaskManager(){
        if(mAsyncTaskManager == null){
            mAsyncTaskManager = new AsyncTaskManager(this, this);
            mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        }

        return mAsyncTaskManager;
    }

    public RecordingsHelper getRecordingsHelper(){
        if(mRecordingsHelper == null){
            mRecordingsHelper = new RecordingsHelper();
        }

        return mRecordingsHelper;
    }

    private void init(){
        mInstance = this;

        // initView must come before initData: initActionBar creates mRefreshAction, which initData
        // then gives the helper.
        initView();
        initData();
    }

    private void initView(){
        mActionBar = (ActionBar)findViewById(R.id.actionbar);
        initActionBar();
    }

    private void initActionBar(){
        mActionBar.setEnabledMenu(false);
        mActionBar.setTitle(getString(R.string.activity_recordings));
        mActionBar.setHomeAction(new HomeAction(this));
        mActionBar.setDisplayHomeAsUpEnabled(true);

        mRefreshAction = new RecordingsRefreshAction(getContext().getString(R.string.recordings_refresh));
        mActionBar.addAction(mRefreshAction);
    }

    private void initData(){
        mRefreshAction.setHelper(getRecordingsHelper());
    }

    @Override
    protected void onDestroy(){
        // Cleared only when this instance is still the registered one, so a newer instance that
        // has already set itself is not erased.
        if(mInstance == this){
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainNonConfigurationInstance(){
        return getAsyncTaskManager().retainTask();
    }

    @Override
    public void onTaskComplete(Task task){
        if(task == null){
            Log.d("Recordings onTaskComplete: null");
        }else{
            // A cancelled task closes the screen only when no recordings have loaded yet, so a
            // cancelled first load leaves instead of showing an empty list. Only the
            // RecordingsList command is passed on; other names are ignored.
            if(task.isCancelled()){
                Log.d("Recordings task canceled!");
                if(!getRecordingsHelper().isLoaded()){
                    finish();
                }

                return;
            }
            String taskName = task.getCommandName();
            if(taskName.equals("RecordingsList")){
                getRecordingsHelper().onRecordingsList(task);
            }
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The latest lifecycle call decides the state: enabled after onStart or onResume, disabled
        // after onPause or onStop.
        getAsyncTaskManager().setEnabled(true);
    }

    @Override
    protected void onStop(){
        super.onStop();
        getAsyncTaskManager().setEnabled(false);
    }

    @Override
    protected void onResume(){
        super.onResume();
        getAsyncTaskManager().setEnabled(true);
    }

    @Override
    protected void onPause(){
        super.onPause();
        getAsyncTaskManager().setEnabled(false);
    }

    /**
     * Returns the recording's id and URL in the dvrId and playDvr extras with MainActivity's OK
     * code, then closes; only a caller that started this screen for a result receives them.
     */
    public void playDvr(int dvrId, String url){
        Intent resultIntent = new Intent();
        resultIntent.putExtra("dvrId", dvrId);
        resultIntent.putExtra("playDvr", url);
        setResult(MainActivity.ACTIVITY_RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is inflated only when the pressed row resolves to a Dvr, and the play entry is
        // visible only when the recording's status code equals 3.
        Dvr dvr = getContextMenuRecordings((AdapterView.AdapterContextMenuInfo)menuInfo);
        if(dvr != null){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.recordings_context_menu, menu);
            MenuItem playItem = menu.findItem(R.id.menu_context_recordings_play);
            if(playItem != null){
                playItem.setVisible(dvr.getStatusCode() == 3);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        // Stays false unless play or remove is chosen on a resolved Dvr, so other items fall
        // through to other handlers.
        boolean result = false;
        int selectedMenuId = item.getItemId();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        if(info == null){
            Log.d("ContextInfo cant get dvr context info");
        }else{
            Dvr dvr = getContextMenuRecordings(info);
            if(dvr == null){
                Log.d("ContextInfo cant get dvr object");
            }else{
                if(selectedMenuId == R.id.menu_context_recordings_play){
                    result = true;
                    getRecordingsHelper().onDvrClick(dvr);
                }else if(selectedMenuId == R.id.menu_context_recordings_remove){
                    result = true;
                    getRecordingsHelper().onDvrRemove(dvr);
                }
            }
        }

        return result;
    }

    /**
     * A null info, a negative position, a missing adapter, or any exception from the lookup or the
     * Dvr cast gives null, which callers treat as nothing to act on.
     */
    private Dvr getContextMenuRecordings(AdapterView.AdapterContextMenuInfo info){
        Dvr result = null;
        if(info == null){
            Log.d("ContextInfo is null");
        }else if(info.position < 0){
            Log.d("ContextInfo cant get position");
        }else{
            try{
                RecordingsAdapter adapter = getRecordingsHelper().getAdapter();
                if(adapter == null){
                    Log.d("ContextInfo cant get tvguide adapter");
                }else{
                    result = (Dvr)adapter.getItem(info.position);
                }
            }catch(Exception e){
                Log.d("ContextInfo error: " + e.getMessage());
            }
        }

        return result;
    }
}
