/*
 * Action-bar entry that opens the recordings screen for a result, tagged with
 * MainActivity.ACTIVITY_REQUEST_RECORDINGS so the caller can tell this result apart from others.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class RecordingsAction extends ActionBar.IntentAction {

    private Context mContext;
    private Intent mIntent;
    
    
    public RecordingsAction(Context context, Intent intent) {
        super(context, intent, context.getString(R.string.activity_recordings), R.drawable.actionbar_recordings);
        mContext = context;
        mIntent = intent;
    }

    
    @Override
    public void performAction(View view)  {
        if (mContext == null || mIntent == null)
            return;
        try {
            // The context must be an Activity to start for a result; a failed cast or start is
            // caught and logged.
            Activity a = (Activity) mContext;
            a.startActivityForResult(mIntent, MainActivity.ACTIVITY_REQUEST_RECORDINGS);
        } catch (Exception e) {
            Log.d("RecordingsAction: "+e.getMessage());
        }
    }
    
    
}
