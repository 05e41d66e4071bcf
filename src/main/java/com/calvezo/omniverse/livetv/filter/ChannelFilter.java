/*
 * Filters a grouped channel list against a search term on behalf of a ChannelsAdapter, following
 * android.widget.Filter's split between a worker thread and the UI thread. performFiltering builds
 * a new list of groups that keeps only channels whose tags contain the term. publishResults hands
 * that list to the adapter and then either shows the empty view or expands groups. Every group
 * keeps its position even when it ends up empty, so group indices stay aligned with the unfiltered
 * list.
 */
package com.calvezo.omniverse.livetv.filter;

import android.widget.Filter;

import com.calvezo.omniverse.livetv.adapter.ChannelsAdapter;
import com.calvezo.omniverse.livetv.api.model.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelFilter extends Filter {
	private ChannelsAdapter mAdapter;
	private Object mLock = new Object();
	
	/**
	 * Outer list holds the groups and inner lists hold their channels. This is the list passed to
	 * the constructor; filtering reads it and builds new lists rather than changing it.
	 */
	private List<List<Channel>> mChannels;

	public ChannelFilter(ChannelsAdapter adapter, List<List<Channel>> channels) {
		mAdapter = adapter;
		mChannels = channels;
	}

	@Override
	protected FilterResults performFiltering(CharSequence searchTerm) {
		FilterResults results = new FilterResults();
		
		synchronized (mLock) {
			// With a null or empty term, the unfiltered list is returned with a count of 0.
			// publishResults only checks the count when the term is non-empty, so this case never
			// shows the empty view.
			results.values = mChannels;
			results.count = 0;
		}

		if (searchTerm != null && searchTerm.length() != 0) {
			List<List<Channel>> filteredChannels = new ArrayList<List<Channel>>();

			for (List<Channel> group : mChannels) {
				List<Channel> children = new ArrayList<Channel>();
				
				for (Channel channel : group) {
					if (isFiltered(searchTerm, channel)) {
						children.add(channel);
						results.count++;
					}
				}
				filteredChannels.add(children);
			}

			synchronized (mLock) {
				results.values = filteredChannels;
			}
		}
		
		return results;
	}
	
	private boolean isFiltered(CharSequence searchTerm, Channel channel) {
		// Both sides are lowercased in the default locale, which makes this a case-insensitive
		// substring test: the term "News" matches the tags "world news hd".
		String searchTermString = searchTerm.toString().toLowerCase(Locale.getDefault());
		String valueText = channel.getTags().toLowerCase(Locale.getDefault());
		return valueText.contains(searchTermString);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence searchTerm, FilterResults results) {
		mAdapter.setChannelsData((List<List<Channel>>)results.values);
        mAdapter.notifyDataSetChanged();
        // The empty view appears only when a non-empty term matched nothing. Otherwise groups are
        // expanded, using the boolean overload while a term is active and the no-argument one once
        // the term is cleared.
        if (searchTerm != null && searchTerm.toString().length() > 0 && results.count == 0) {
        	mAdapter.setEmptyView(true);
        } else {
        	mAdapter.setEmptyView(false);
        	if (searchTerm != null && searchTerm.length() != 0) {
        		mAdapter.expandSaved(true);
        	} else {
        		mAdapter.expandSaved();
        	}
        }
	}
}
