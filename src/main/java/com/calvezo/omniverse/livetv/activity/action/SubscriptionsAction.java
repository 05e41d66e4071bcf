/*
 * Opens the subscriptions screen for a result tagged with MainActivity's subscriptions request
 * code, so the launching activity can tell this result apart from others.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.activity.SubscriptionsActivity;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class SubscriptionsAction extends ActionBar.AbstractAction {
    private Context mContext = null;

    public SubscriptionsAction(Context context) {
        super(context.getString(R.string.subscriptions_title), R.drawable.actionbar_subscriptions);
        mContext = context;
    }

    @Override
    public void performAction(View view) {
        if (mContext != null) {
            try {
                // The context must be an Activity to start another for a result. Any other context
                // throws a ClassCastException here, which is caught and logged, and nothing opens.
                Activity activity = (Activity) mContext;
                Intent intent = new Intent(mContext, SubscriptionsActivity.class);
                activity.startActivityForResult(intent, MainActivity.ACTIVITY_REQUEST_SUBSCRIPTIONS);
            } catch (Exception e) {
                Log.d("SubscriptionsAction: " + e.getMessage());
            }
        }
    }
}
