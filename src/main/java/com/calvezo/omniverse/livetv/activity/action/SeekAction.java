/*
 * Adds an action bar button that lets the viewer pick a point in the currently playing program and
 * restart the channel from that offset. performAction opens the dialog only when video is playing
 * and at least 60 seconds have passed since the channel info's start time. The dialog is built
 * once and then reused. Its single inflated view holds a SeekTimebarView that is created with the
 * start time on every show and released on every dismiss. The OK button reads the timebar's offset
 * and hands it to the activity's VideoHelper.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.activity.helper.VideoHelper;
import com.calvezo.omniverse.livetv.api.model.ChannelInfo;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.widget.ActionBar;
import com.calvezo.omniverse.livetv.widget.SeekTimebarView;

public class SeekAction extends ActionBar.AbstractAction {
    private MainActivity mActivity = null;
    private AlertDialog mSeekDialog = null;

    /**
     * Inflated once in the constructor and reused by every show of the dialog, so getTimebar finds
     * the same view each time.
     */
    private final View mDialogView;

    public SeekAction(MainActivity activity) {
        super(activity.getResources().getString(R.string.action_seek), R.drawable.actionbar_seek);
        mActivity = activity;

        // inflate views set
        mDialogView = mActivity.getLayoutInflater().inflate(R.layout.diglog_channel_seek, null);
    }

    @Override
    public void performAction(View view) {
        VideoHelper helper = mActivity.getVideoHelper();
        if (!helper.isPlaying()) {
            Toast.makeText(mActivity, R.string.seek_not_played, Toast.LENGTH_LONG).show();
        } else {
            ChannelInfo info = helper.getChannelInfo();
            if (info != null) {
                // Both times are compared in seconds. With a start time of 1000 and a current time
                // of 1045 the gap is 45, below 60, so a wait message is shown instead of the
                // dialog.
                long currentTime = System.currentTimeMillis() / 1000;
                long startTime = info.getStartTime();
                if (currentTime - startTime < 60) {
                    Toast.makeText(mActivity, R.string.seek_please_wait, Toast.LENGTH_LONG).show();
                } else {
                    showSeekDialog(startTime);
                }
            }
        }
    }

    private void showSeekDialog(long startTime) {
        // create dialog if not exist
        if (mSeekDialog == null) {
            // The builder runs only on the first call, and later calls reuse mSeekDialog. A
            // failure while building is logged, and the show step below still runs.
            try {
                // create and configure dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(R.string.action_seek);
                builder.setView(mDialogView);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // get selected offset
                        long offset = 1L;
                        // The offset defaults to 1 when the timebar cannot be found. A negative
                        // offset from the timebar leaves playback unchanged.
                        SeekTimebarView timebar = getTimebar();
                        if (timebar != null) {
                            offset = timebar.getTimeOffset();
                        }
                        // play new offset
                        if (offset >= 0L) {
                            Log.d("Seek with offset: " + offset);
                            VideoHelper helper = mActivity.getVideoHelper();
                            if (helper != null) {
                                helper.playChannelOffset(offset);
                            }
                        }
                    }
                });
                // if button is clicked, close the custom dialog
                builder.setNegativeButton(R.string.buttons_cancel, null);
                // dialog instance
                mSeekDialog = builder.create();
                mSeekDialog.setCanceledOnTouchOutside(true);
                // on dismiss release timebar
                mSeekDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing by OK, cancel, back or an outside touch releases the timebar,
                        // which is why each show builds it again.
                        SeekTimebarView timebar = getTimebar();
                        if (timebar != null) {
                            timebar.release();
                        }
                    }
                });
            } catch (Exception e) {
                Log.d("showSeekDialog create: " + e.getMessage());
            }
        }
        // show dialog
        try {
            mSeekDialog.show();
            // create view with set start time
            SeekTimebarView timebar = getTimebar();
            if (timebar != null) {
                timebar.create(startTime);
            }
        } catch (Exception e) {
            Log.d("showSeekDialog show: " + e.getMessage());
        }
    }

    // get dialog timebar

    private SeekTimebarView getTimebar() {
        return (SeekTimebarView) mDialogView.findViewById(R.id.dialog_channel_seek_timebar);
    }
}
