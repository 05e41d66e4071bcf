/*
 * Action-bar entry that asks the main activity's channel helper to show the exit dialog.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.widget.ActionBar;

public class ExitAction extends ActionBar.AbstractAction {
	
    private MainActivity mActivity;
    
    
    /**
     * Reads the title and stores the activity from MainActivity.getInstance(), so the main
     * activity must already exist when this is constructed.
     */
    public ExitAction() {
        super(MainActivity.getInstance().getContext().getString(R.string.app_exit), R.drawable.actionbar_exit);
        mActivity = MainActivity.getInstance();
    }

    
    @Override
    public void performAction(View view)  {
        if (mActivity != null)
            mActivity.getChannelHelper().showExitDialog();
    }
    
    
}
