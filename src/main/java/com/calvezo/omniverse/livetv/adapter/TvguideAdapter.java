/*
 * Drives a list of TV guide programmes for one channel, each row switching between a collapsed and
 * an expanded layout with play and record icons. Rows map to guide items by a fixed offset: list
 * position p shows the item keyed p + 1, and each row stores p in a text view so shared click
 * listeners can find their item. A background TvguideScroller polls the guide every ten seconds
 * for the active programme. When it changes, the scroller posts SCROLL_TO to a Handler, which
 * expands that row alone and scrolls to it. Play returns the channel to the caller, and record
 * queues a RecordCommand through TvGuideActivity's task manager.
 */
package com.calvezo.omniverse.livetv.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.Settings;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.activity.TvGuideActivity;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.TVGuide;
import com.calvezo.omniverse.livetv.api.model.TVGuideItem;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.RecordCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;

import java.util.Enumeration;
import java.util.Hashtable;

public class TvguideAdapter extends BaseAdapter
{
    public static final int SCROLL_TO = 1;
    
    static class ViewHolder
    {
        TextView separator;
        
        RelativeLayout layoutCollapsed;
        RelativeLayout layoutExpanded;        
        
        TextView tvguideId;
        TextView tvguideTime;
        TextView tvguideTitle;
        ImageView tvguideActive;
        ImageView tvguideDvr;

        ImageView expActive;
        ImageView expDvr;        
        TextView expTime;
        TextView expTitle;
        
        TextView expTimeFull;
        TextView expCategory;
        TextView expDescription;
    }
    
    private TVGuide mTVGuide;
    private LayoutInflater mInflater;
    private TvguideScroller mScroller;
    private ListView mListView;
    /**
     * This is read once in the constructor, so a changed setting applies only to a newly built
     * adapter.
     */
    private boolean mIsTimeFormat24;
    /**
     * The default 0 keeps both click listeners inert until setChannelId is given a positive id.
     */
    private int mChannelId;
    private int mMinimumTimeWidth;
    private Context mContext;
    
    /**
     * One instance is shared by every row's active icons. It ignores which row was tapped and
     * plays the adapter's channel, but only when that id is positive.
     */
    private View.OnClickListener mOnPlayListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int channelId = getChannelId();
            if (channelId > 0)
            {
                onPlayClick(channelId);
            }
        }        
    };
    
    private View.OnClickListener mOnDvrListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The DVR icons sit two levels below the row's root RelativeLayout, whose id text
            // leads back to the guide item.
            TVGuideItem item = getTVGuideItemByLayout((View)v.getParent().getParent());
            if (item != null)
            {
                int channelId = getChannelId();
                if (channelId > 0)
                {
                    onDvrClick(item, channelId);
                }
            }
        }                
    };
    
    public TvguideAdapter(Context context, TVGuide tvguide)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTVGuide = tvguide;
        // Field initializers run before this constructor body, so mHandler already exists here.
        // The scroller starts its thread at once, and it keeps polling until stopActions.
        mScroller = new TvguideScroller(mHandler, tvguide);
        mIsTimeFormat24 = Settings.getInstance().getApplication().isTvguide24format();
        // The minimum time column is 50 dp for 24-hour times and 80 dp for the longer 12-hour
        // form, converted to pixels for the current screen.
        if (mIsTimeFormat24)
        {
            mMinimumTimeWidth = getDpPixels(50);
        }
        else
        {
            mMinimumTimeWidth = getDpPixels(80);
        }
    }
    
    public void setListView(ListView list)
    {
        mListView = list;
    }
    
    public void setChannelId(int id)
    {
        mChannelId = id;
    }
    
    public int getChannelId()
    {
        return mChannelId;
    }
    
    @Override
    public Object getItem(int position)
    {
        // The 0-based list position is converted to the guide's key: position 0 reads item 1.
        return mTVGuide.getItem(getId(position));
    }

    @Override
    public long getItemId(int position)
    {
        return getId(position);
    }
    
    @Override
    public int getCount()
    {
        return mTVGuide.count();
    }
    
    public void expand(int position)
    {
        setExpanded(position, true);
    }
    
    public void collapse(int position)
    {
        setExpanded(position, false);
    }
    
    /**
     * Clears the expanded flag on every value of the guide's table and refreshes once. When the
     * table is null, nothing changes and no refresh is sent.
     */
    public void collapseAll()
    {
        Hashtable items = mTVGuide.getItems();
        if (items != null)
        {
            Enumeration keys = items.keys();
            while (keys.hasMoreElements())
            {
                TVGuideItem item = (TVGuideItem) items.get(keys.nextElement());
                item.setExpanded(false);
            }
            notifyDataSetChanged();
        }
    }
    
    /**
     * Flips one row and leaves the others as they are.
     */
    public void toggle(int position)
    {
        TVGuideItem item = mTVGuide.getItem(getId(position));
        if (item != null)
        {
            setExpanded(position, !item.isExpanded());
        }
    }
    
    public void toggleOne(int position)
    {
        TVGuideItem item = mTVGuide.getItem(getId(position));
        // The new state is read before collapseAll, which would otherwise reset it to false and
        // make every toggle an expand. The item must exist, since it is dereferenced unchecked.
        boolean state = !item.isExpanded();
        collapseAll();
        setExpanded(position, state);
    }
    
    /**
     * Works like toggleOne plus a scroll when the row ends up expanded; smoothScrollToPosition
     * runs only on API 8 or later. Because it flips, a row that is already expanded is collapsed
     * instead, and no scroll happens.
     */
    @TargetApi(8)
    public void toggleWithScroll(int position)
    {
        TVGuideItem item = mTVGuide.getItem(getId(position));
        boolean state = !item.isExpanded();
        
        collapseAll();
        setExpanded(position, state);     
        
        if (state && mListView != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                mListView.smoothScrollToPosition(position);
            }
            else
            {
                mListView.setSelection(position);
            }
        }
    }
    
    /**
     * Only clears the loop flag; the worker thread exits after its current sleep, up to ten
     * seconds later.
     */
    public void stopActions()
    {
        mScroller.stop();
    }
    
    private void setExpanded(int position, boolean expanded)
    {
        TVGuideItem item = mTVGuide.getItem(getId(position));
        if (item != null)
        {
            item.setExpanded(expanded);
        }
        
        // The list is refreshed even when no item matched the key.
        notifyDataSetChanged();
    }
    
    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tvguide_list_item, parent, false);
            
            holder = new ViewHolder();
            holder.layoutExpanded = (RelativeLayout) convertView.findViewById(R.id.tvguide_list_item_expanded_layout);
            holder.layoutCollapsed = (RelativeLayout) convertView.findViewById(R.id.tvguide_list_item_collapsed_layout);
            holder.tvguideId = (TextView) convertView.findViewById(R.id.tvguide_list_item_id);
            holder.separator = (TextView) convertView.findViewById(R.id.tvguide_list_item_separator);
            holder.tvguideTime = (TextView) convertView.findViewById(R.id.tvguide_list_item_time);
            holder.tvguideTitle = (TextView) convertView.findViewById(R.id.tvguide_list_item_title);
            holder.tvguideActive =  (ImageView) convertView.findViewById(R.id.tvguide_list_item_active);
            holder.tvguideDvr =  (ImageView) convertView.findViewById(R.id.tvguide_list_item_dvr);
            holder.expActive =  (ImageView) convertView.findViewById(R.id.tvguide_list_item_exp_active);
            holder.expDvr =  (ImageView) convertView.findViewById(R.id.tvguide_list_item_exp_dvr);
            holder.expTime = (TextView) convertView.findViewById(R.id.tvguide_list_item_exp_time);
            holder.expTitle = (TextView) convertView.findViewById(R.id.tvguide_list_item_exp_title);
            holder.expTimeFull = (TextView) convertView.findViewById(R.id.tvguide_list_item_exp_time_full);
            holder.expCategory = (TextView) convertView.findViewById(R.id.tvguide_list_item_exp_category);
            holder.expDescription = (TextView) convertView.findViewById(R.id.tvguide_list_item_exp_desc);
            
            // Listeners are attached once per inflated row. The same two shared instances serve
            // every row, so rebinding never replaces them.
            if (holder.tvguideActive != null)
            {
                holder.tvguideActive.setOnClickListener(mOnPlayListener);
            }
            if (holder.expActive != null)
            {
                holder.expActive.setOnClickListener(mOnPlayListener);
            }
            if (holder.tvguideDvr != null)
            {
                holder.tvguideDvr.setOnClickListener(mOnDvrListener);
            }
            if (holder.expDvr != null)
            {
                holder.expDvr.setOnClickListener(mOnDvrListener);
            }
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        bindData(holder, getId(position));
        return convertView;
    }
    
    /**
     * Parses the position that bindData wrote into the row's id text and passes it to getItem,
     * which adds 1: a row bound to key 5 holds "4" and resolves back to item 5. A wrong view type,
     * a missing view or non-numeric text is logged and yields null.
     */
    private TVGuideItem getTVGuideItemByLayout(View v)
    {
        int item = -1;
        
        try
        {
            RelativeLayout row = (RelativeLayout) v;
            TextView idText = (TextView) row.findViewById(R.id.tvguide_list_item_id);
            item = Integer.parseInt(idText.getText().toString());
        }
        catch (Exception ex)
        {
            Log.d("TvguideAdapter: Cant get tvguide item from layout");
        }
        
        if (item >= 0)
        {
            TVGuideItem tvGuideItem = (TVGuideItem) getItem(item);
            if (tvGuideItem != null)
            {
                return tvGuideItem;
            }
        }
        
        return null;
    }
    
    /**
     * Guide items are keyed from 1, list positions from 0.
     */
    private int getId(int position)
    {
        return position + 1; 
    }
    
    /**
     * When the key has no item, nothing is rebound, so a recycled row keeps its old content.
     */
    private void bindData(ViewHolder v, int id)
    {
        TVGuideItem item = mTVGuide.getItem(id);
        if (item != null)
        {
            if (v.tvguideId != null)
            {
                // Stores the list position (id - 1), which getTVGuideItemByLayout reads back.
                v.tvguideId.setText(Integer.toString(id - 1));
            }
            
            if (v.tvguideDvr != null)
            {
                if (item.isAllowDvr())
                {
                    v.tvguideDvr.setVisibility(View.VISIBLE);
                }
                else
                {
                    v.tvguideDvr.setVisibility(View.GONE);
                }
            }
            
            if (v.expDvr != null)
            {
                if (item.isAllowDvr())
                {
                    v.expDvr.setVisibility(View.VISIBLE);
                }
                else
                {
                    v.expDvr.setVisibility(View.GONE);
                }
            }
            
            // setVisualData must run before setVisualStyle, because the expanded style hides
            // category and description by reading the text just set.
            setSeparator(v, item);
            setVisualData(v, item);
            setVisualStyle(v, item);
        }
    }
    
    private void setSeparator(ViewHolder v, TVGuideItem item)
    {
        // Registering any listener makes the separator clickable, so a tap on the heading is
        // consumed there instead of reaching the list's item click.
        if (item.isSeparator())
        {
            v.separator.setVisibility(View.VISIBLE);
            
            // Avoid click event.
            v.separator.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }
        else
        {
            v.separator.setVisibility(View.GONE);
        }
    }
    
    private void setVisualData(ViewHolder v, TVGuideItem item)
    {
        v.tvguideTime.setMinimumWidth(mMinimumTimeWidth);
        v.expTime.setMinimumWidth(mMinimumTimeWidth);
        
        v.separator.setText("");
        v.tvguideTime.setText("");
        v.tvguideTitle.setText("");
        v.expTime.setText("");
        v.expTitle.setText("");
        v.expTimeFull.setText("");
        v.expCategory.setText("");
        v.expDescription.setText("");
        
        v.separator.setText(item.getSeparatorTitle());
        String time;
        if (mIsTimeFormat24)
        {
            time = item.getStartTime24();
        }
        else
        {
            time = item.getStartTime();
        }
        v.tvguideTime.setText(time);
        v.tvguideTitle.setText(item.getProgrammeName());
        v.expTime.setText(time);
        v.expTitle.setText(item.getProgrammeName());
        v.expTimeFull.setText(item.getFullTimeString());
        v.expCategory.setText(item.getProgrammeCategory());
        // The description is parsed as HTML, so its tags render as styled spans instead of showing
        // as raw text.
        v.expDescription.setText(Html.fromHtml(item.getProgrammeDescription()), TextView.BufferType.SPANNABLE);
    }
    
    private void setVisualStyle(ViewHolder v, TVGuideItem item)
    {
        if (item.isExpanded())
        {
            setExpandedStyle(v);
        }
        else
        {
            setCollapsedStyle(v);
        }
        
        // The active icon is set on both layouts whichever one is visible, so expanding or
        // collapsing needs no separate update of it.
        setActiveStyle(v, item.isActive());
    }
    
    private void setExpandedStyle(ViewHolder v)
    {
        v.layoutCollapsed.setVisibility(View.GONE);
        v.layoutExpanded.setVisibility(View.VISIBLE);
        
        hideEmptyText(v.expCategory);
        hideEmptyText(v.expDescription);
    }
    
    private void setCollapsedStyle(ViewHolder v)
    {
        v.layoutExpanded.setVisibility(View.GONE);
        v.layoutCollapsed.setVisibility(View.VISIBLE);
    }
    
    /**
     * GONE rather than INVISIBLE, so an empty category or description takes no space in the
     * expanded layout.
     */
    private void hideEmptyText(TextView text)
    {
        if (text.getText().toString().equals(""))
        {
            text.setVisibility(View.GONE);
        }
        else
        {
            text.setVisibility(View.VISIBLE);
        }
    }
    
    private void setActiveStyle(ViewHolder v, boolean active)
    {
        if (active)
        {
            v.tvguideActive.setVisibility(View.VISIBLE);
            v.expActive.setVisibility(View.VISIBLE);
        }
        else
        {
            v.tvguideActive.setVisibility(View.GONE);
            v.expActive.setVisibility(View.GONE);
        }
    }
    
    public void onPlayClick(int channelId)
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("channel", channelId);        
        // Hands the channel back under the "channel" extra to whatever started TvGuideActivity,
        // then closes the guide. This relies on the activity's singleton being set.
        TvGuideActivity.getInstance().setResult(MainActivity.ACTIVITY_RESULT_OK, resultIntent);
        TvGuideActivity.getInstance().finish();
    }
    
    /**
     * Logged-out users only get a toast. A logged-in request needs a positive channel, a non-empty
     * programme id and a positive start time; otherwise an internal-error toast is shown.
     */
    public void onDvrClick(TVGuideItem item, int channelId)
    {
        if (!API.getInstance().isLoggedIn())
        {
            Toast toast = Toast.makeText(mContext, mContext.getString(R.string.recordings_reclogin), Toast.LENGTH_LONG);
            toast.show();
        }
        else
        {
            String programId = item.getProgramme();
            long startTime = item.getStartdatetime();

            if (mContext != null && channelId > 0 && programId != null && programId.length() > 0 && startTime > 0)
            {
                Log.d("Add to dvr: " + channelId + ": " + programId);
                sendRecord(channelId, programId, startTime);
                // Clearing the DVR flag hides both record icons at the next bind, so the row
                // offers no second request for the same programme.
                item.setAllowDvr(false);
                notifyDataSetChanged();
            }
            else
            {
                Toast toast = Toast.makeText(mContext, mContext.getString(R.string.error_internal), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
    
    public void sendRecord(int channelId, String programId, long startTime)
    {
        // The cast means the adapter must have been built with a TvGuideActivity as its context.
        // Its task manager runs the RecordCommand and shows the loading message.
        TvGuideActivity activity = (TvGuideActivity) mContext;
        Task task = new Task(new RecordCommand(channelId, programId, startTime));
        task.setMessage(mContext.getString(R.string.loading_record_save));
        activity.getAsyncTaskManager().setupTask(task);
    }
    
    private int getDpPixels(int dp)
    {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // densityDpi / 160 is the dp scale: at 240 dpi, 50 dp gives 50 * 1.5 = 75 px and 80 dp
        // gives 120 px. The cast truncates any fraction.
        return (int) (dp * (metrics.densityDpi / 160f));
    }
    
    /**
     * The no-argument constructor binds this Handler to the looper of the thread building the
     * adapter. toggleWithScroll therefore runs there, not on the scroller's worker thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SCROLL_TO:
                {
                    // arg1 carries a 0-based list position; negative values are ignored.
                    int item = msg.arg1;
                    if (item >= 0)
                    {
                        toggleWithScroll(item);
                    }
                    break;
                }
                default:
                {
                }
            }
        }
    };
    
    /**
     * Every ten seconds, this asks the guide for its active record and posts one SCROLL_TO message
     * when the record changes. It never touches views itself; all UI work goes through the
     * Handler.
     */
    private class TvguideScroller implements Runnable
    {
        private static final int UPDATE_TIME_SEC = 10;
        
        private TVGuide _tvguide;
        
        /**
         * Marked volatile so that stop(), called from the UI thread, is seen by the worker loop.
         */
        private volatile boolean _isStarted;
        /**
         * Starts at -1 so the first positive active record always triggers a scroll. Later polls
         * send nothing until the record changes.
         */
        private int _lastSelection;
        private Handler mHandler;
        
        public TvguideScroller(Handler h, TVGuide tv)
        {
            mHandler = h;
            _tvguide = tv;
            _lastSelection = -1;
            _isStarted = true;
            // The guide's expanded state is reset before the thread starts, so the reset always
            // precedes the first poll.
            _tvguide.resetExpandedState();
            new Thread(this).start();
        }
        
        public void stop()
        {
            _isStarted = false;
        }
    
        @Override
        public void run()
        {
            while (_isStarted)
            {
                try
                {
                    execTask();
                    Thread.sleep(UPDATE_TIME_SEC * 1000);
                }
                catch (Exception ex)
                {
                    Log.d("TvguideScroller: " + ex.getMessage());
                }
            }
        }
        
        private void execTask()
        {
            // The active record is a 1-based guide key; 0 or less means none, and nothing is sent.
            int index = _tvguide.getActiveRecord();
            if (index > 0)
            {
                if (index != _lastSelection)
                {
                    _lastSelection = index;
                    
                    Message msg = mHandler.obtainMessage(SCROLL_TO);
                    // Converts the key to a list position: key 7 posts position 6, which
                    // toggleWithScroll maps back to key 7.
                    msg.arg1 = index - 1;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }
}
