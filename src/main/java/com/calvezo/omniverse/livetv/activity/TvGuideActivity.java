/*
 * Shows the TV guide for one channel whose id and title arrive as intent extras. Setup parses the
 * extras, titles the action bar with the channel name and passes the channel id to a lazily built
 * TvGuideHelper, which owns the list adapter. Background work runs through an AsyncTaskManager
 * that is enabled between start or resume and pause or stop, and that survives configuration
 * changes through the retained non-configuration instance. Finished "TVGuide" and "Record" tasks
 * go back to the helper. A long-press context menu offers play, record and read entries for each
 * guide item, shown or hidden from the item's flags and carried out through the adapter.
 */
package com.calvezo.omniverse.livetv.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.action.HomeAction;
import com.calvezo.omniverse.livetv.activity.helper.TvGuideHelper;
import com.calvezo.omniverse.livetv.adapter.TvguideAdapter;
import com.calvezo.omniverse.livetv.api.model.TVGuideItem;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class TvGuideActivity extends Activity implements OnTaskCompleteListener {

    /**
     * Assigned in init and never cleared here, so it refers to the latest activity created.
     */
    private static TvGuideActivity mInstance;
    private ActionBar mActionBar;
    private TvGuideHelper mTvGuideHelper;
    private AsyncTaskManager mAsyncTaskManager;
    /**
     * Stays 0 when the extras carry no id or are missing altogether.
     */
    private int mChannelId;
    private String mChannelTitle; 
    
    
    public static TvGuideActivity getInstance() {
        return mInstance;
    }

   
    public Context getContext() {
        return this;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvguide);
        init();
    }

    
    /**
     * Created on first use and immediately given any task retained by the previous instance, so a
     * task started before a rotation completes into this one.
     */
    public AsyncTaskManager getAsyncTaskManager() {
        if (mAsyncTaskManager == null) {
            mAsyncTaskManager = new AsyncTaskManager(this, this);
            mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        }
        return mAsyncTaskManager;
    }
   
    
    public TvGuideHelper getTvGuideHelper() {
        if (mTvGuideHelper == null)
            mTvGuideHelper = new TvGuideHelper();       
        return mTvGuideHelper;
    }

    
    private void init() {
        mInstance = this;
        initView();
    }

    
    /**
     * Order matters: initData fills mChannelId and mChannelTitle before the title is built and
     * before the id is handed to the helper.
     */
    private void initView() {
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        initData();
        initActionBar();
        getTvGuideHelper().setChannelId(mChannelId);
    }

    
    private void initActionBar() {
        // Falls back to "..." when the title extra is null or empty; the bar then reads the guide
        // label followed by "...".
        String tvTitle = "...";
        if (mChannelTitle != null && mChannelTitle.length() > 0)
            tvTitle = mChannelTitle;
        mActionBar.setTitle(getString(R.string.tvguide_actionbar_title) + " " + tvTitle);
        mActionBar.setHomeAction(new HomeAction(this));
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }
    

    private void initData() {
        getTvGuideHelper();
        parseData();
    }

    
    private void parseData() {
        // With no extras, b is null and the first get throws inside the try; the error is logged
        // and both fields keep their defaults (0 and null).
        Bundle b = getIntent().getExtras();
        try {
            mChannelId = b.getInt("channel_id", 0);
            mChannelTitle = b.getString("channel_title");
        } catch (Exception e) {
            Log.d("TvGuideActivity: " + e.getMessage());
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
        // activityOnStop is called from both onPause and onStop, so a pause followed by a stop
        // calls it twice.
        getTvGuideHelper().activityOnStop();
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
        getTvGuideHelper().activityOnStop();
    }
    
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        return getAsyncTaskManager().retainTask();
    }

    
    @Override
    public void onTaskComplete(Task task) {
        if (task == null) {
            Log.d("TvGuide onTaskComplete: null");
            return;            
        }
        // Dispatch is by command name; other names are ignored, and cancellation is not checked
        // before dispatch.
        if (task.getCommandName().equals("TVGuide"))
            getTvGuideHelper().onTVGuide(task);
        if (task.getCommandName().equals("Record"))
            getTvGuideHelper().onRecord(task);
    }
    
    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        boolean playVisible;
        boolean recVisible;
        boolean readVisible;
        TVGuideItem guideItem = getContextMenuTvguide((AdapterView.AdapterContextMenuInfo) menuInfo);
        // No menu is built when the item can't be found, or when all three entries would be
        // hidden: the item is not active (no play), has no DVR (no record) and is already expanded
        // (no read).
        if (guideItem == null || (!guideItem.isActive() && !guideItem.isAllowDvr()&& guideItem.isExpanded()))
            return;
        // Play is shown for active items, record for items that allow DVR, and read only while the
        // item is collapsed.
        playVisible = guideItem.isActive();
        recVisible = guideItem.isAllowDvr();
        readVisible = !guideItem.isExpanded();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.tvguide_context_menu, menu);
        MenuItem item;
        item = menu.findItem(R.id.menu_context_tvguide_play);
        if (item != null)
            item.setVisible(playVisible);
        item = menu.findItem(R.id.menu_context_tvguide_rec);
        if (item != null)
            item.setVisible(recVisible);
        item = menu.findItem(R.id.menu_context_tvguide_read);
        if (item != null)
            item.setVisible(readVisible);
    }
    

    public boolean onContextItemSelected(MenuItem item) {
        boolean res = false;        
        int itemId = item.getItemId();
        // Returns false, leaving the event to other handlers, when the adapter, the menu info or
        // the guide item can't be resolved.
        TvguideAdapter adapter = getTvGuideHelper().getAdapter();
        if (adapter == null) {
            Log.d("ContextInfo cant get tvguide adapter");
            return res;
        }
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (acmi == null) {
            Log.d("ContextInfo cant get tvguide context info");
            return res;
        }
        TVGuideItem guideItem = getContextMenuTvguide(acmi);
        if (guideItem == null) {
            Log.d("ContextInfo cant get tvguide object");
            return res;            
        }
        if (itemId==R.id.menu_context_tvguide_play) {
            // Play starts the adapter's channel rather than the selected programme, while record
            // passes the selected item along with the channel id.
            adapter.onPlayClick(adapter.getChannelId());
            res = true;
        } else if (itemId==R.id.menu_context_tvguide_rec) {
            adapter.onDvrClick(guideItem, adapter.getChannelId());
            res = true;
        } else if (itemId==R.id.menu_context_tvguide_read) {
            // Read toggles the expanded state of the row at the long-pressed position.
            adapter.toggleOne(acmi.position);
            res = true;
        }
        return res;
    }


    /**
     * Resolves the long-pressed row to its guide item. Returns null on missing info, a negative
     * position, a missing adapter, or any exception from getItem or the cast.
     */
    private TVGuideItem getContextMenuTvguide(AdapterView.AdapterContextMenuInfo acmi) {
        TVGuideItem res = null;
        if (acmi == null) {
            Log.d("ContextInfo is null");
            return res;
        }
        if (acmi.position<0) {
            Log.d("ContextInfo cant get position");
            return res;
        }
        try {
            TvguideAdapter adapter = getTvGuideHelper().getAdapter();
            if (adapter == null) {
                Log.d("ContextInfo cant get tvguide adapter");
            } else {
                res = (TVGuideItem) adapter.getItem(acmi.position);
            }
        } catch (Exception e) {
            Log.d("ContextInfo error: "+e.getMessage());
        }
        return res;
    }
    

}
