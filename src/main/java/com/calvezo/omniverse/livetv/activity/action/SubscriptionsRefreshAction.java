/*
 * Refresh button that asks a SubscriptionsHelper to update. Presses do nothing until setHelper
 * supplies a non-null helper, and a later setHelper replaces the target.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.helper.SubscriptionsHelper;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class SubscriptionsRefreshAction extends ActionBar.AbstractAction {
    private SubscriptionsHelper mHelper = null;

    public SubscriptionsRefreshAction(String title) {
        super(title, R.drawable.actionbar_refresh);
    }

    public void setHelper(SubscriptionsHelper helper) {
        mHelper = helper;
    }

    @Override
    public void performAction(View view) {
        if (mHelper != null) {
            mHelper.update();
        }
    }
}
