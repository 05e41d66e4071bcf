/*
 * Action-bar entry that logs the user out by calling logout on the channel helper of the main
 * activity passed at construction, which must be non-null.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class LogoutAction extends ActionBar.AbstractAction {
	
    private MainActivity mActivity;
    
    
	public LogoutAction(String title, MainActivity activity) {
	    super(title, R.drawable.actionbar_logout);
	    mActivity = activity;
	}

	
    @Override
    public void performAction(View view)  {
    	mActivity.getChannelHelper().logout();
    }
    
	
}
