/*
 * Action-bar home entry, labelled with the app name, that finishes the activity it was created
 * for. Finishing returns the user to the previous screen in the back stack.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.app.Activity;
import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class HomeAction extends ActionBar.AbstractAction {
    
    private Activity mActivity;
    
    
    public HomeAction(Activity activity) {
        super(activity.getResources().getString(R.string.app_name), R.drawable.actionbar_home);
        mActivity = activity;
    }

    
    @Override
    public void performAction(View view)  {
        if (mActivity != null)
            mActivity.finish();
    }
    

}
