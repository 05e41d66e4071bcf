/*
 * Stores guide items in a Hashtable keyed by their positive int id, marks which items start a new
 * day, and finds the item airing now. addItem compares each item with the one whose id is one
 * lower, so items should be added in id order for separators to come out right; getActiveRecord
 * reads Session's clock.
 */
package com.calvezo.omniverse.livetv.api.model;

import java.util.Enumeration;
import java.util.Hashtable;

public class TVGuide {
    private Hashtable holder = new Hashtable();

    public TVGuide() {}

    /**
     * Never returns null: an unknown or non-positive id gives a fresh empty item.
     */
    public TVGuideItem getItem(int id) {
        TVGuideItem tgItem;
        if (id > 0 && holder.containsKey(id)) {
            tgItem = (TVGuideItem) holder.get(id);
        } else {
            tgItem = new TVGuideItem();
        }
        return tgItem;
    }

    public Hashtable getItems() {
        return holder;
    }

    public int count() {
        return holder.size();
    }

    public boolean isLoaded() { return (count() > 0);}

    /**
     * Items with id 0 or below are ignored. Id 1 always starts a day; otherwise a day of month
     * differing from item id-1 sets the separator, e.g. item 5 on the 12th after item 4 on the
     * 11th. A missing predecessor comes back empty with day 0, so the item gets a separator. An
     * existing id is replaced, and this method only sets the flag, never clears it.
     */
    public void addItem(TVGuideItem item) {
        int id = item.getId();
        if (id > 0) {
            if (id == 1) {
                item.setSeparator(true);
            } else {
                TVGuideItem before_item = getItem(id - 1);

                if (before_item !=null) {
                    int date_of_month_before = before_item.getDateOfMonth();
                    int date_of_month = item.getDateOfMonth();
                    if (date_of_month_before != date_of_month) {
                        item.setSeparator(true);
                    }
                }
            }
            if (hasItem(item)) {
                holder.remove(id);
            }
            holder.put(id, item);
        }
    }

    public void removeItem(TVGuideItem item) {
        int id = item.getId();
        if (id > 0 && hasItem(item)) {
            holder.remove(id);
        }
    }

    public boolean hasItem(TVGuideItem item) {
        int id = item.getId();

        if (id > 0) {
            return holder.containsKey(id);
        } else {
            return false;
        }
    }

    public void resetExpandedState() {
        Enumeration keys = holder.keys();
        while(keys.hasMoreElements()) {
            TVGuideItem record = (TVGuideItem) holder.get(keys.nextElement());
            if (record != null) {
                record.setExpanded(false);
            }
        }
    }

    /**
     * Clears every active flag, then marks the items whose offset-adjusted start and end bracket
     * the device time, inclusive at both ends; returns the id of the last match in enumeration
     * order, or -1 when none.
     */
    public int getActiveRecord() {
        int ar = -1;
        final long cts = Session.getUserTime();

        Enumeration keys = holder.keys();
        while(keys.hasMoreElements()) {
            TVGuideItem record = (TVGuideItem) holder.get(keys.nextElement());
            long sdt = record.getStartdatetime() - Session.getDiffTime();
            long edt = record.getEnddatetime() - Session.getDiffTime();

            record.setActive(false);

            if (cts >= sdt && cts <= edt) {
                record.setActive(true);
                ar = record.getId();
            }
        }
        return ar;
    }
}
