/*
 * Loads the programme guide for one channel and shows it in the activity's list view. setChannelId
 * has to be called first: a non-positive id closes the activity, and any other id queues a
 * TVGuideCommand task. onTVGuide takes that task's result and either builds a TvguideAdapter or
 * shows an error or empty-guide dialog. onRecord turns a recording response code into a toast or a
 * dialog that leads to the subscriptions screen, and activityOnStop stops the adapter's actions.
 */
package com.calvezo.omniverse.livetv.activity.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.SubscriptionsActivity;
import com.calvezo.omniverse.livetv.activity.TvGuideActivity;
import com.calvezo.omniverse.livetv.adapter.TvguideAdapter;
import com.calvezo.omniverse.livetv.api.model.TVGuide;
import com.calvezo.omniverse.livetv.api.util.HttpResponse;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.TVGuideCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;

public class TvGuideHelper
{
    private TvGuideActivity mActivity;
    private Context mContext;
    private ListView mListView;

    private TvguideAdapter mListAdapter;
    /**
     * Stays 0 until setChannelId is called; isValidChannel accepts only positive ids, so this
     * default counts as invalid.
     */
    private int mChannelId;

    public TvGuideHelper()
    {
        Log.d("Construct: TvGuideHelper()");
        // Takes the activity from its static instance, so the activity must already exist with its
        // layout set.
        mActivity = TvGuideActivity.getInstance();
        mContext = mActivity.getContext();
        mListView = (ListView) mActivity.findViewById(R.id.tvguide_list);
        setListViewListeners();
    }
    
    private void setListViewListeners()
    {
        if (mListView != null)
        {
            mListView.setOnItemClickListener(mListViewItemClickListener);
        }
    }

    /**
     * An id of 0 or below closes the activity at once; any other id queues the guide request.
     */
    public void setChannelId(int id)
    {
        mChannelId = id;
        if (!isValidChannel())
        {
            mActivity.finish();
        }
        else sendTVGuideRequest();
    }

    /**
     * Returns null until a loaded guide has been shown.
     */
    public TvguideAdapter getAdapter()
    {
        return mListAdapter;
    }
    
    private void sendTVGuideRequest()
    {
        final Task task = new Task(new TVGuideCommand(mChannelId));
        task.setMessage(mContext.getString(R.string.loading_tvguide));
        mActivity.getAsyncTaskManager().setupTask(task);
    }

    /**
     * A null guide opens the retry dialog, and an unloaded guide opens a warning that closes the
     * activity. Otherwise a new adapter replaces any earlier one and the list is registered for a
     * context menu, provided the list view exists.
     */
    private void showTvGuide(TVGuide tv)
    {
        Log.d("TvGuideHelper: showTvGuide()");
        if (tv == null) showErrorDialog();
        else if (tv != null)
        {
            if (!tv.isLoaded()) showEmptyWarningDialog();
            else if (mListView != null)
            {
                mListAdapter = new TvguideAdapter(mContext, tv);
                mListAdapter.setListView(mListView);
                mListAdapter.setChannelId(mChannelId);
                mListView.setAdapter(mListAdapter);
                mActivity.registerForContextMenu(mListView);
            }
        }
    }
    
    private boolean isValidChannel()
    {
        return (mChannelId > 0);
    }

    /**
     * A cancelled task or an invalid channel closes the activity. A null result is still passed to
     * showTvGuide so the user gets the retry dialog, while exceptions from get are only logged and
     * nothing is shown.
     */
    public void onTVGuide(Task task)
    {
        if (task.isCancelled() || !isValidChannel()) mActivity.finish();
        else
        {
            TVGuide tv = null;
            Object result;
            try
            {
                result = task.get();
                if (result != null) tv = (TVGuide) result;
                showTvGuide(tv); // show anyway for error alerts
            }
            catch (Exception e)
            {
                Log.d("onTVGuide: " + e.getMessage());
            }
        }
    }
    
    private final AdapterView.OnItemClickListener mListViewItemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            Log.d("TvGuideHelper: click " + position);
            // Clicks that arrive before the adapter exists are ignored.
            if (mListAdapter != null) mListAdapter.toggleOne(position);
        }
    };    

    /**
     * A cancelled task is ignored. For example, 201 gives the recorded toast, 402 opens the
     * no-space dialog, and 500 shows a long toast with the server's message; a null result shows
     * the internal-error toast.
     */
    public void onRecord(Task task)
    {
        if (!task.isCancelled())
        {
            Object result;
            try
            {
                result = task.get();
                if (result == null)
                {
                    Toast.makeText(mActivity, mActivity.getString(R.string.error_internal), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    HttpResponse response = (HttpResponse) result;
                    int code = response.getResponseCode();
                    if (code >= 200 && code < 300)
                    {
                        Toast.makeText(mActivity, mActivity.getString(R.string.recordings_recorded), Toast.LENGTH_SHORT).show();
                    }
                    else if (code == 402)
                    {
                        // empty recordings space
                        showEmptySpaceDialog();
                    }
                    else Toast.makeText(mActivity, response.getResponseMessage(), Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e)
            {
                Log.d("onRecord: " + e.getMessage());
            }
        }
    }
    
    /**
     * Nothing needs stopping when no guide was ever shown.
     */
    public void activityOnStop()
    {
        if (mListAdapter != null)
        {
            Log.d("TvGuideHelper: stop thread updater");
            mListAdapter.stopActions();
        }
    }

    /**
     * Retry checks the channel id again before resending the request. The dialog can't be
     * cancelled, so the user has to pick retry or close.
     */
    private void showErrorDialog()
    {
        Log.d("TvGuideHelper: showErrorDialog()");
        try
        {
            new AlertDialog.Builder(mContext)
            .setTitle(R.string.api_error_notvguide_title)
            .setMessage(R.string.api_error_notvguide_message)
            .setPositiveButton(R.string.buttons_retry,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        if (!isValidChannel()) mActivity.finish(); 
                        else sendTVGuideRequest();
                    }
                }
            )
            .setNegativeButton(R.string.buttons_close,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        mActivity.finish();
                    }
                })
            .setCancelable(false)
            .show();
        }
        catch (Exception e)
        {
            Log.d("showErrorDialog(): " + e.getMessage());
        }
    }

    /**
     * The only button closes the activity, and the dialog can't be cancelled.
     */
    private void showEmptyWarningDialog()
    {
        Log.d("TvGuideHelper: showEmptyWarningDialog()");
        try
        {
            new AlertDialog.Builder(mContext)
            .setTitle(R.string.api_error_tvguideempty_title)
            .setMessage(R.string.api_error_tvguideempty_message)
            .setPositiveButton(R.string.buttons_close,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        mActivity.finish();
                    }
                }
            )
            .setCancelable(false)
            .show();
        }
        catch (Exception e)
        {
            Log.d("showEmptyWarningDialog(): " + e.getMessage());
        }
    }

    /** Shows subscriptions screen on empty recordings disk size */
    private void showEmptySpaceDialog()
    {
        Log.d("TvGuideHelper: showEmptySpaceDialog()");
        try
        {
            new AlertDialog.Builder(mContext)
            .setTitle(R.string.activity_recordings)
            .setMessage(R.string.recordings_no_space)
            .setPositiveButton(R.string.buttons_ok,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Opens the subscriptions screen on top without finishing this activity;
                        // Cancel only dismisses the dialog.
                        mActivity.startActivity(new Intent(mContext, SubscriptionsActivity.class));
                    }
                }
            )
            .setNegativeButton(R.string.buttons_cancel, null)
            .setCancelable(false)
            .show();
        }
        catch (Exception e)
        {
            Log.d("showEmptySpaceDialog(): " + e.getMessage());
        }
    }

}
