/*
 * Describes a priced package (id, vendor, title, type, a joda Money price, expiration period and
 * channel list) plus a UI selector state. Static helpers search a Vector of subscriptions by id or
 * by type and list the distinct types. They walk the vector in order and cast each element to
 * Subscription, so the vector must hold only Subscription objects.
 */
package com.calvezo.omniverse.livetv.api.model;

import java.util.Vector;

import org.joda.money.Money;

public class Subscription {
    /**
     * Selector states run 1 to 4; a new object starts in STATE_SHOP, and setSelectorState enforces
     * neither the range nor any order of transitions.
     */
    public static final int STATE_SHOP = 1;
    public static final int STATE_CART = 2;
    public static final int STATE_PROCESSING = 3;
    public static final int STATE_SUBSCRIBED = 4;

    private int mSelectorState = STATE_SHOP;

    private int mId;
    private int mVendorId;
    private String mTitle;
    private String mDescription;
    private String mType;
    private boolean mState;
    private boolean mVisibility;
    private int mWeight;
    private Money mPrice;
    private long mExpirationPeriod;
    private Vector mChannels;
    private String mDivxBuyLink;


    /**
     * The no-argument form starts with an empty channel list, while the full constructor keeps
     * whatever Vector is passed, including null.
     */
    public Subscription() {
        mChannels = new Vector();
    }

    public Subscription(int id, int vendorId, String title, String description, String type, boolean state, boolean visibility, int weight, Money price, long expirationPeriod, String divxBuyLink, Vector channels) {
        mId = id;
        mVendorId = vendorId;
        mTitle = title;
        mDescription = description;
        mType = type;
        mState = state;
        mVisibility = visibility;
        mWeight = weight;
        mPrice = price;
        mExpirationPeriod = expirationPeriod;
        mDivxBuyLink = divxBuyLink;
        mChannels = channels;
    }

    /**
     * Linear scan returning the first subscription whose id matches; the variable is reset to null
     * after each miss, so a failed search, or an empty vector, returns null.
     */
    public static Subscription getSubscriptionById(int id, Vector subscriptions) {
        Subscription subscription = null;
        for (int i = 0; i < subscriptions.size(); i++) {
            subscription = (Subscription) subscriptions.get(i);
            if(subscription.getId() == id) {
                break;
            }
            subscription = null;
        }
        return subscription;
    }


    /**
     * Collects distinct non-empty types in first-seen order. Duplicates are compared with equals,
     * so "Premium" and "premium" stay as two types even though getSubscriptionByType matches them
     * case-insensitively.
     */
    public static Vector getSubscriptionTypes(Vector subscriptions) {
        Vector types = new Vector();
        for (int i = 0; i < subscriptions.size(); i++) {
            Subscription subscription = (Subscription) subscriptions.get(i);
            String type = subscription.getType();
            if (type != null && type.length() > 0 && !types.contains(type))
                types.add(type);
        }
        return types;
    }

    /**
     * Returns a new Vector, possibly empty, of subscriptions whose type equals the argument
     * ignoring case; entries with a null type are skipped.
     */
    public static Vector getSubscriptionByType(String type, Vector subscriptions) {
        Vector selectedSubscriptions = new Vector();
        for (int i = 0; i < subscriptions.size(); i++) {
            Subscription subscription = (Subscription) subscriptions.get(i);
            String subscriptionType = subscription.getType();
            if (subscriptionType != null) {
                if (subscriptionType.equalsIgnoreCase(type)) {
                    selectedSubscriptions.add(subscription);
                }
            }
        }
        return selectedSubscriptions;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getVendorId() {
        return mVendorId;
    }

    public void setVendorId(int vendorId) {
        mVendorId = vendorId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public boolean getState() {
        return mState;
    }

    public void setState(boolean state) {
        mState = state;
    }

    public boolean getVisibility() {
        return mVisibility;
    }

    public void setVisibility(boolean visibility) {
        mVisibility = visibility;
    }

    public int getWeight() {
        return mWeight;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }

    public Money getPrice() {
        return mPrice;
    }

    public void setPrice(Money price) {
        mPrice = price;
    }

    public long getExpirationPeriod() {
        return mExpirationPeriod;
    }

    public void setExpirationPeriod(long expirationPeriod) {
        mExpirationPeriod = expirationPeriod;
    }

    /**
     * Only the exact values 8760 and 744 map to "year" and "month"; any other period gives an
     * empty string.
     */
    public String getExpirationPeriodString() {
        long expirationPerid = getExpirationPeriod();
        String period = "";
        if(expirationPerid == 8760) {
            period = "year";
        }
        else if (expirationPerid == 744) {
            period = "month";
        }
        return period;
    }

    public String getDivxBuyLink() {
        return mDivxBuyLink;
    }

    public void setDivxBuyLink(String divxBuyLink) {
        mDivxBuyLink = divxBuyLink;
    }

    public Vector getChannels() {
        return mChannels;
    }

    public void setChannels(Vector channels) {
        mChannels = channels;
    }

    /**
     * Returns the first channel entry as an int, or 0 when the list is null, empty or starts with
     * null; the first element must be an Integer or the cast throws ClassCastException.
     */
    public int getAlacarteChannel() {
        return (mChannels != null && mChannels.size() > 0 && mChannels.get(0) != null) ? (Integer)mChannels.get(0) : 0;
    }


    public int getSelectorState() {
        return mSelectorState;
    }

    public void setSelectorState(int selectorState) {
        mSelectorState = selectorState;
    }

    /**
     * Example: title "Gold" and type "bundle" give "Gold [bundle]".
     */
    public String toString() {
        return getTitle() + " [" + getType() + "]";
    }
}
