/*
 * Action-bar entry that opens the registration screen for a result tagged with
 * LoginActivity.ACTIVITY_REQUEST_REGISTER, so the calling activity can match the registration
 * result.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.LoginActivity;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.widget.ActionBar;

/**
 * Opens the registration screen.
 * 
 */
public class RegisterAction extends ActionBar.IntentAction {
    
    private Context mContext;
    private Intent mIntent;
    
    
    public RegisterAction(Context context, Intent intent) {
        super(context, intent, context.getString(R.string.activity_register), R.drawable.actionbar_register);
        mContext = context;
        mIntent = intent;
    }

    
    @Override
    public void performAction(View view)  {
        // Needs both an intent and a context that is an Activity; otherwise nothing starts, and a
        // failed cast or start is logged.
        if (mIntent == null || mContext == null)
            return;
        try {
            Activity a = (Activity) mContext;
            a.startActivityForResult(mIntent, LoginActivity.ACTIVITY_REQUEST_REGISTER);
        } catch (Exception e) {
            Log.d("RegisterAction: "+e.getMessage());
        }
    }

    
}
