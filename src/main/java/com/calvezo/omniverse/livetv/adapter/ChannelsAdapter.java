/*
 * Drives a two-level channel list in which groups are headers and their channels are rows, bound
 * through view holders, with group and channel logos drawn by ImageLoader after its memory cache
 * is warmed at construction. Two sets of channel lists are kept. mChildDataFilter is the set given
 * to the constructor and is what ChannelFilter receives. mChildData is what rows read, and
 * setChannelsData swaps it. Each row writes its group and child positions into text views so the
 * TV guide button can find its channel, and row clicks reach the listener installed by
 * setListView. Selection is a flag on each Channel set in both sets, and each Group's expanded
 * flag follows the list so expandSaved can restore it.
 */
package com.calvezo.omniverse.livetv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.Group;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.filter.ChannelFilter;
import com.calvezo.omniverse.livetv.util.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelsAdapter extends BaseExpandableListAdapter implements Filterable {

    /**
     * Caches a header's title and logo views; they are looked up once per inflated header and kept
     * in its tag.
     */
    public static class GroupViewHolder {
        public TextView groupTitle;
        public ImageView logoImg;
    }

    /**
     * Caches a row's views; groupPos and channelPos are rewritten on every bind so a click on the
     * TV guide button can work out which channel the row shows now.
     */
    public static class ChildViewHolder {
        public LinearLayout layout;
        public TextView channelId;
        public TextView groupPos;
        public TextView channelPos;
        public TextView channelName;
        public ImageView freeIndicator;
        public ImageView logoImg;
        public ImageButton tvGuideImg;
        public ImageView typeImg;
    }

    private Context mContext;
    private ExpandableListView mListView;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    private List<Group> mGroupData;
    /**
     * Channel lists indexed like mGroupData; getChild, getChildrenCount and the click handlers
     * read it, and setChannelsData replaces it.
     */
    private List<List<Channel>> mChildData;
    /**
     * The lists passed to the constructor; this field is never reassigned, so the filter and the
     * divider check always see the full set.
     */
    private List<List<Channel>> mChildDataFilter;
    private ChannelFilter mFilter;

    public ChannelsAdapter(Context context, List<Group> groupData, List<List<Channel>> childData) {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroupData = groupData;
        mChildData = childData;
        // Both fields start as the same list, so total counts match and dividers stay until a
        // different set is supplied.
        mChildDataFilter = childData;
        mImageLoader = new ImageLoader(mContext);
        // Warms the loader's memory cache with every group and channel logo before any row is
        // drawn.
        mImageLoader.preloadMemoryCache(getChannelLogos());
    }

    /**
     * Clicks, dividers, the empty view and group expansion all act on this view; until it is set
     * those methods do nothing.
     */
    public void setListView(ExpandableListView view) {
        this.mListView = view;
        if (mListView != null) {
            mListView.setOnChildClickListener(mOnItemClick);
        }
    }

    /**
     * Returns null when there are no channel lists at all. Otherwise it returns group logo urls
     * first, then channel logos in group order, skipping null and empty urls and keeping
     * duplicates.
     */
    private List<String> getChannelLogos() {
        List<String> result = null;
        if (mChildData != null && mChildData.size() > 0) {
            // collect group and channel logo urls
            result = new ArrayList<String>();
            String url;
            if (mGroupData != null) {
                Iterator<Group> grIterator = mGroupData.iterator();
                while (grIterator.hasNext()) {
                    Group group = grIterator.next();
                    if (group != null && group.getLogo() != null) {
                        url = group.getLogo();
                        if (url.length() > 0) {
                            result.add(url);
                        }
                    }
                }
            }
            Iterator<List<Channel>> iterator = mChildData.iterator();
            while (iterator.hasNext()) {
                List<Channel> group =  iterator.next();
                Iterator<Channel> groupIterator = group.iterator();
                while (groupIterator.hasNext()) {
                    Channel channel =  groupIterator.next();
                    if (channel != null && channel.getLogo() != null) {
                        url = channel.getLogo();
                        if (url.length() > 0) {
                            result.add(url);
                        }
                    }
                }
            }
        }
        return result;
    }

    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getGroupCount() {
        return mGroupData.size();
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        /* If group is empty, don't show it*/
        int childrenCount = getChildrenCount(groupPosition);
        if (childrenCount <= 0) {
            // Returned bare with no holder tag; the check below keeps such a view from being
            // reused as a real header.
            return new FrameLayout(mContext);
        }

        GroupViewHolder holder = null;
        View v = convertView;
        // A recycled FrameLayout is a placeholder from an empty group and has no GroupViewHolder
        // tag, so it is replaced by a freshly inflated header instead of being cast.
        if (v == null || v instanceof FrameLayout) {
            v = newGroupView(parent);
            holder = new GroupViewHolder();
            holder.groupTitle = (TextView) v.findViewById(R.id.channels_list_group_title);
            holder.logoImg = (ImageView) v.findViewById(R.id.channels_list_group_logo);
            v.setTag(holder);
        } else {
            holder = (GroupViewHolder) v.getTag();
        }
        Group group = (Group) getGroup(groupPosition);
        bindGroupView(holder, group, groupPosition);
        return v;
    }

    private View newGroupView(ViewGroup parent) {
        return mInflater.inflate(R.layout.channels_list_group, parent, false);
    }

    private void bindGroupView(GroupViewHolder holder, Group group, int groupPosition) {
        if (holder.groupTitle != null) {
            holder.groupTitle.setText(group.getTitle());
        }

        if (holder.logoImg != null) {
            // The default is set first so a recycled header never keeps the previous group's logo
            // while a new one loads or when the url is empty.
            holder.logoImg.setImageResource(R.drawable.channels_list_group_logo);
            String logoUrl = group.getLogo();
            if (logoUrl.length() > 0) {
                mImageLoader.displayImage(logoUrl, holder.logoImg, R.drawable.channels_list_group_logo);
            }
        }
    }

    /**
     * Reads the currently shown lists, so positions refer to what the list displays, not to
     * mChildDataFilter.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return mChildData.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since every group's first channel is 0; hasStableIds
        // returns false.
        return childPosition;
    }

    /**
     * Positions outside mChildData give 0 instead of throwing. Any exception while sizing the
     * inner list, such as a null entry, is logged and also gives 0. getGroupView turns a 0 into an
     * empty header.
     */
    public int getChildrenCount(int groupPosition) {
        int size;
        int count = mChildData.size();
        if (groupPosition < 0 || groupPosition >= count) {
            size = 0;
        } else {
            try {
                size = mChildData.get(groupPosition).size();
            } catch (Exception e) {
                Log.d("ChannelsAdapter: " + e.getMessage());
                size = 0;
            }
        }
        return size;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        View v = convertView;
        if (v == null) {
            v = newChildView(isLastChild, parent);
            holder = new ChildViewHolder();
            // findview only one time for performance
            holder.layout = (LinearLayout) v;
            holder.channelId = (TextView) v.findViewById(R.id.channels_list_item_id);
            holder.groupPos = (TextView) v.findViewById(R.id.channels_list_item_groupid);
            holder.channelPos = (TextView) v.findViewById(R.id.channels_list_item_childid);
            holder.channelName = (TextView) v.findViewById(R.id.channels_list_item_title);
            holder.freeIndicator = (ImageView) v.findViewById(R.id.channels_list_item_free_indicator);
            holder.logoImg = (ImageView) v.findViewById(R.id.channels_list_item_logo);
            holder.tvGuideImg = (ImageButton) v.findViewById(R.id.channels_list_item_tvguide);
            holder.typeImg = (ImageView) v.findViewById(R.id.channels_list_item_type);

            // Attached once per inflated row and still right after rebinding, because the
            // positions are read from the row when the click happens rather than captured here.
            holder.tvGuideImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the button's grandparent to be the row LinearLayout holding the
                    // position text views; if no channel can be read, the click is ignored.
                    Channel channel = getChannelByLayout((View) v.getParent().getParent());
                    if (channel != null) {
                        onTVGuideClick(channel);
                    }
                }
            });

            v.setTag(holder);
        } else {
            holder = (ChildViewHolder) v.getTag();
        }

        Channel child = (Channel) getChild(groupPosition, childPosition);
        bindView(holder, child, groupPosition, childPosition);
        return v;
    }

    private View newChildView(boolean isLastChild, ViewGroup parent) {
        return mInflater.inflate(R.layout.channels_list_item, parent, false);
    }

    /**
     * Parses the positions bindView wrote into the row. For example, texts "2" and "5" return
     * getChild(2, 5). A failed cast or parse gives -1 and so null.
     */
    private Channel getChannelByLayout(View v) {
        int groupPos = -1;
        int channelPos = -1;
        try {
            LinearLayout row = (LinearLayout) v;
            TextView groupText = (TextView) row.findViewById(R.id.channels_list_item_groupid);
            TextView childText = (TextView) row.findViewById(R.id.channels_list_item_childid);
            groupPos = Integer.parseInt(groupText.getText().toString());
            channelPos = Integer.parseInt(childText.getText().toString());
        } catch (Exception e) {
            groupPos = -1;
            channelPos = -1;
            Log.d("ChannelAdapter: Cant get channel from layout");
        }
        Channel child = null;
        if (groupPos >= 0 && channelPos >= 0) {
            child = (Channel) getChild(groupPos, channelPos);
        }
        return child;
    }

    /**
     * Every view is set on every bind, defaults included, so a recycled row carries nothing over
     * from the channel it showed before.
     */
    private void bindView(ChildViewHolder holder, Channel channel, int groupPosition, int childPosition) {
        if (holder.channelId != null) {
            holder.channelId.setText(Integer.toString(channel.getId()));
        }
        if (holder.groupPos != null) {
            holder.groupPos.setText(Integer.toString(groupPosition));
        }
        if (holder.channelPos != null) {
            holder.channelPos.setText(Integer.toString(childPosition));
        }
        if (holder.channelName != null) {
            holder.channelName.setText(channel.getTitle());
        }

        if (holder.freeIndicator != null) {
            if (channel.isFree() || channel.isFreeSdMode()) {
                holder.freeIndicator.setImageResource(R.drawable.channels_list_item_free);
            } else {
                holder.freeIndicator.setImageResource(R.drawable.channels_list_item_paid);
            }

            // mark non-watchable channels with the parental icon
            if (!channel.isWatchable()) {
                // Applied after the free/paid choice, so a non-watchable channel shows this icon
                // whatever its price.
                holder.freeIndicator.setImageResource(R.drawable.channels_list_item_parental);
            }
        }

        if (holder.logoImg != null) {
            holder.logoImg.setImageResource(R.drawable.channels_list_item_logo);
            String logoUrl = channel.getLogo();
            if (logoUrl.length() > 0) {
                mImageLoader.displayImage(logoUrl, holder.logoImg, R.drawable.channels_list_item_logo);
            }
        }

        if (holder.tvGuideImg != null) {
            // Without a guide the button is disabled, so its click listener is not reached for
            // this row.
            if (!channel.isHasTvGuide()) {
                holder.tvGuideImg.setBackgroundResource(R.color.channels_list_item_tvguide_disabled);
                holder.tvGuideImg.setImageResource(R.drawable.channels_list_item_tvguide_disabled);
                holder.tvGuideImg.setEnabled(false);
            } else {
                holder.tvGuideImg.setBackgroundResource(R.drawable.channels_list_item_tvguide_btn);
                holder.tvGuideImg.setImageResource(R.drawable.channels_list_item_tvguide);
                holder.tvGuideImg.setEnabled(true);
            }
        }

        if (holder.typeImg != null) {
            holder.typeImg.setVisibility(View.VISIBLE);
            // Only live, vod and vox get an icon; any other type hides the view so it takes no
            // space.
            if (channel.getType().equals("live")) {
                holder.typeImg.setImageResource(R.drawable.channels_list_item_type_live);
            } else if (channel.getType().equals("vod")) {
                holder.typeImg.setImageResource(R.drawable.channels_list_item_type_vod);
            } else if (channel.getType().equals("vox")) {
                holder.typeImg.setImageResource(R.drawable.channels_list_item_type_vox);
            } else {
                holder.typeImg.setVisibility(View.GONE);
            }
        }
        
        // check selected
        if (channel.isSelected()) {
            // holder.layout is the row root cast at inflation, so it is set for every holder.
            holder.layout.setBackgroundResource(R.drawable.channels_list_item_selected);
        } else {
            holder.layout.setBackgroundResource(R.drawable.channels_list_item_normal);
        }
    }
    
    public boolean hasStableIds() {
        // Ids are positions, which point at different channels whenever setChannelsData swaps in
        // another set.
        return false;
    }
    
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Filter getFilter() {
        // Made once with mChildDataFilter, so later setChannelsData calls never change the lists
        // the filter was given.
        if (mFilter == null) {
            // The search filter is a custom filter
            mFilter = new ChannelFilter(this, mChildDataFilter);
        }
        return mFilter;
    }

    public void setChannelsData(List<List<Channel>> channels) {
        // Rows now read the new lists; mChildDataFilter keeps the originals for the count check
        // below.
        mChildData = channels;

        if (mListView != null) {
            // if search is enable, remove group dividers
            if (getAllChannelsCount(mChildData) != getAllChannelsCount(mChildDataFilter)) {
                // Counts differ when the new set is smaller or larger than the full one. For
                // example, 9 of 120 channels removes dividers, while 120 and 120 restore a
                // transparent 1-pixel divider.
                mListView.setDivider(null);
            } else {
                mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
                mListView.setDividerHeight(1);
            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    private int getAllChannelsCount(List<List<Channel>> channels) {
        // Sums the sizes of all inner lists.
        int counter = 0;
        Iterator<List<Channel>> iterator = channels.iterator();
        while (iterator.hasNext()) {
            List<Channel> group =  iterator.next();
            counter += group.size();
        }
        return counter;
    }

    /**
     * Casts the list's parent to RelativeLayout and looks for the empty-text view there; without
     * that view nothing changes. An empty call while the list is already hidden changes nothing,
     * and a non-empty call always shows the list.
     */
    public void setEmptyView(boolean isEmpty) {
        if (mListView != null) {
            RelativeLayout parent = (RelativeLayout) mListView.getParent();
            TextView emptyText = (TextView) parent.findViewById(R.id.channels_list_emptyholder);
            if (emptyText != null) {
                if (isEmpty && mListView.getVisibility() == View.VISIBLE) {
                    mListView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else if (!isEmpty) {
                    emptyText.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /* Expand all groups*/
    public void expandAll() {
        if (mListView != null) {
            int count = getGroupCount();
            for (int position = 0;  position < count; position++) {
                mListView.expandGroup(position);
            }
        }
    }

    public void expandSaved() {
        expandSaved(false);
    }

    /**
     * Restores each group's remembered state. With isFilter, groups remembered as collapsed are
     * still opened when they have channels in the current lists, and groups with none are
     * collapsed.
     */
    public void expandSaved(boolean isFilter) {
        if (mListView != null) {
            int count = getGroupCount();
            Group group;
            for (int position = 0; position < count; position++) {
                group = (Group) getGroup(position);
                if (group.isExpanded()) {
                    mListView.expandGroup(position);
                } else {
                    if (isFilter && getChildrenCount(position) > 0) {
                        mListView.expandGroup(position);
                    } else {
                        mListView.collapseGroup(position);
                    }
                }
            }
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Copies the list's state into the Group so expandSaved can restore it after the data is
        // swapped.
        super.onGroupCollapsed(groupPosition);

        Group group = (Group) getGroup(groupPosition);
        if (group != null) {
            group.setExpanded(false);
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Same bookkeeping as onGroupCollapsed, recording the open state on the Group.
        super.onGroupExpanded(groupPosition);

        Group group = (Group) getGroup(groupPosition);
        if (group != null) {
            group.setExpanded(true);
        }
    }

    /* player helpers*/
    public void setSelected(int id) {
        // Both sets are marked because they can hold different lists after filtering, so the
        // selection survives switching back to the full set.
        setSelectedData(id, mChildData);
        setSelectedData(id, mChildDataFilter);
        notifyDataSetChanged();
    }

    /**
     * Clears every channel and then marks each one whose id matches, so one call drops the old
     * selection and sets the new. An id that no channel has, such as -1 from resetSelection,
     * leaves nothing selected.
     */
    private void setSelectedData(int id, List<List<Channel>> data) {
        Iterator<List<Channel>> iterator = data.iterator();
        Iterator<Channel> groupIterator;
        while (iterator.hasNext()) {
            List<Channel> group =  iterator.next();
            groupIterator = group.iterator();
            while (groupIterator.hasNext()) {
                Channel channel =  groupIterator.next();
                channel.setSelected(false);
                if (channel.getId() == id) {
                    channel.setSelected(true);
                }
            }
        }
    }

    public void resetSelection() {
        setSelected(-1);
    }

    /**
     * Counts flat positions as if every group were expanded, with one slot per header and per
     * channel, and returns the header slot of the group holding the id. Example: groups of 2 and 3
     * channels put headers at 0 and 3, so a channel in the second group returns 3. An unknown id
     * returns 0.
     */
    public int getChannelPosition(int id) {
        int childPos = -1;
        Iterator<List<Channel>> iterator = mChildData.iterator();
        int groupPos; 
        while (iterator.hasNext()) {
            childPos++;
            groupPos = childPos;
            List<Channel> group =  iterator.next();
            Iterator<Channel> groupIterator = group.iterator();
            while (groupIterator.hasNext()) {
                childPos++;
                Channel channel =  groupIterator.next();
                if (channel.getId() == id) {
                    return groupPos;
                }
            }
        }
        return 0; /* default group*/
    }

    private ExpandableListView.OnChildClickListener mOnItemClick = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            Channel channel = (Channel) getChild(groupPosition, childPosition);
            if (channel != null) {
                onChannelClick(channel);
            }
            // Returning false leaves the click unconsumed, so the list still runs its default
            // handling.
            return false;
        }
    };

    private void onChannelClick(Channel channel) {
        // The row is marked selected before playback is requested from the instance returned by
        // MainActivity.getInstance().
        setSelected(channel.getId());
        MainActivity.getInstance().playChannel(channel.getId());
    }

    private void onTVGuideClick(Channel channel) {
        // Passes the channel's id and title so the guide can be shown without another lookup here.
        MainActivity.getInstance().showTvGuide(channel.getId(), channel.getTitle());
    }
}
