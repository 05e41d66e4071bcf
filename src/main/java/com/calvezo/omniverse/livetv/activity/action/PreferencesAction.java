/*
 * Action-bar entry that opens the preferences screen by starting the given intent with a plain
 * startActivity, so no result comes back to the caller.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class PreferencesAction extends ActionBar.IntentAction {
    
    private Context mContext;
    private Intent mIntent;
    
    
    public PreferencesAction(Context context, Intent intent) {
        super(context, intent, context.getString(R.string.activity_preferences), R.drawable.actionbar_settings);
        mContext = context;
        mIntent = intent;
    }

    
    @Override
    public void performAction(View view)  {
        // A missing context or intent makes the tap do nothing; start failures, such as an intent
        // nothing can handle, are logged, not thrown.
        if (mContext == null || mIntent == null)
            return;
        try {
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            Log.d("PreferencesAction: "+e.getMessage());
        }
    }
    

}
