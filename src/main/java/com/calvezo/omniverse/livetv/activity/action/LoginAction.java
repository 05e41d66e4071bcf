/*
 * Action-bar login entry whose behaviour depends on the intent it holds. With an intent, it starts
 * the login screen for a result; without one, it finishes the current activity.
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

/**
 * Opens the login screen, or closes the current one when no intent is set.
 * 
 */
public class LoginAction extends ActionBar.IntentAction {
    
    private Context mContext;
    private Intent mIntent;
    
    
    public LoginAction(Context context, Intent intent) {
        super(context, intent, context.getString(R.string.activity_login), R.drawable.actionbar_login);
        mContext = context;
        mIntent = intent;
    }

    
    @Override
    public void performAction(View view)  {
        if (mContext == null)
            return;
        // back if intent is null
        if (mIntent == null) {
            try {
                Log.d("LoginAction: exit");
                // The context must be an Activity; in both branches a failed cast or call is
                // caught and only logged.
                Activity a = (Activity) mContext;
                a.finish();
            } catch (Exception e) {
                Log.d("LoginAction: "+e.getMessage());
            }
            return;
        }
        // open activity
        try {
            Log.d("LoginAction: request login");
            Activity a = (Activity) mContext;
            // The login outcome comes back to the calling activity's onActivityResult under
            // MainActivity.ACTIVITY_REQUEST_LOGIN.
            a.startActivityForResult(mIntent, MainActivity.ACTIVITY_REQUEST_LOGIN);
        } catch (Exception e) {
            Log.d("LoginAction: "+e.getMessage());
        }
    }
    
    
}
