/*
 * Action-bar refresh entry for the recordings list. Taps are ignored until setHelper supplies a
 * RecordingsHelper; after that, each tap calls its update.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.helper.RecordingsHelper;
import com.calvezo.omniverse.livetv.widget.ActionBar;

/**
 * Refreshes the recordings list.
 * 
 */
public class RecordingsRefreshAction extends ActionBar.AbstractAction {
    
    private RecordingsHelper mHelper;

    public RecordingsRefreshAction(String title) {
        super(title, R.drawable.actionbar_refresh);
    }
    
    public void setHelper(RecordingsHelper helper) {
        mHelper = helper;
    }

    @Override
    public void performAction(View view)  {
        if (mHelper == null)
            return;
        mHelper.update();
    }
    
    
}
