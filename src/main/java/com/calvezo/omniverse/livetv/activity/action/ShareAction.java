/*
 * Shares a download link for the app as plain text with a subject line, through the system
 * chooser. The link is the session's home URL with "/download/android" appended, and it is
 * inserted into the share_message string.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.widget.ActionBar;

import java.util.Locale;

public class ShareAction extends ActionBar.AbstractAction {
    private final Context mContext;

    public ShareAction(Context context) {
        super(context.getString(R.string.share_title), R.drawable.actionbar_share);
        mContext = context;
    }

    @Override
    public void performAction(View view) {
        // Does nothing when the action was built with a null context.
        if (mContext != null) {
            String host = API.getInstance().getSession().getHomeUrl();
            String url = host + "/download/android";
            String message = mContext.getString(R.string.share_message);
            try {
                // share_message is used as a format string that takes the URL. If formatting
                // throws, the raw resource text is sent unchanged.
                message = String.format(Locale.getDefault(), message, url);
            } catch (Exception e) {
                Log.d("Cannot format message: " + e.getMessage());
            }

            Log.d("Share action performed!");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.share_subject));
            intent.putExtra(Intent.EXTRA_TEXT, message);
            // Wrapping the intent in createChooser asks the user to pick a target app for this
            // share.
            mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_title)));
        }
    }
}
