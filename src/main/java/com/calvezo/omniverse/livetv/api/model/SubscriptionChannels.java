/*
 * Keeps a duplicate-free list of subscribed channel ids. Ints are boxed to Integer, so contains
 * compares by value, and ids of zero or below are never reported as subscribed.
 */
package com.calvezo.omniverse.livetv.api.model;

import java.util.Vector;

public class SubscriptionChannels {

    private Vector mChannels;

    public SubscriptionChannels() {
        mChannels = new Vector();
    }

    public void reset() {
        mChannels.clear();
    }

    public void addChannel(int channelId) {
        if(!mChannels.contains(channelId)) {
            mChannels.add(channelId);
        }
    }

    public boolean isSubscribed(int channelId) {
        return channelId > 0 && mChannels.contains(channelId);
    }

    public boolean isSubscriber() {
        return !mChannels.isEmpty();
    }

    public String toString() {
        return mChannels.toString();
    }
}
