/*
 * Lists recordings (Dvr items), each shown with the title and logo of its channel as returned by
 * CalveZoTV.getChannel. A row whose recording is missing, whose channel id is not positive or
 * whose channel cannot be found becomes a bare FrameLayout placeholder, and placeholders are never
 * reused for real rows. Each real row stores its list position in a text view. The remove button
 * reads it back to find the recording, drops it from the list, refreshes the view and then passes
 * its id to DvrLoader.
 */
package com.calvezo.omniverse.livetv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.Dvr;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.DvrLoader;
import com.calvezo.omniverse.livetv.util.ImageLoader;

import java.util.List;
import java.util.Locale;

public class RecordingsAdapter extends BaseAdapter {

    static class RecordingsViewHolder {
        public TextView dvrId;
        public TextView channelName;
        public ImageView logoImg;
        public ImageButton removeImg;
        public TextView startTime;
        public TextView programName;
        public TextView duration;
        public TextView status;
    }

    private Context mContext;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    private List<Dvr> mData;
    private DvrLoader mDvrLoader;

    public RecordingsAdapter(Context context, List<Dvr> data) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = data;
        mImageLoader = new ImageLoader(context);
        mDvrLoader = new DvrLoader();
    }

    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Made up front so each early return below has a view to hand back.
        View v = new FrameLayout(mContext);

        Dvr dvr = (Dvr) getItem(position);
        if (dvr == null) {
            Log.d("Dvr not found for: " + position);
            return v;
        }

        int channelId = dvr.getChannelId();
        if (dvr.getChannelId() <= 0) {
            Log.d("Dvr not have channel id: " + dvr.getId());
            return v;
        }

        Channel channel = CalveZoTV.getChannel(channelId);
        // A null result means CalveZoTV has no channel for that id, so the row is left empty.
        if (channel == null) {
            Log.d("Dvr not have channel: " + channelId + " (" + dvr.getId() + ")");
            return v;
        }

        /* empty placeholder views are not reused for real rows */
        if (convertView != null && convertView instanceof FrameLayout) {
            Log.d("Layout skip...");
            convertView = null;
        }

        RecordingsViewHolder holder = null;
        // From here the placeholder made above is dropped, and only recycled inflated rows or new
        // ones are used.
        v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.recordings_list_item, parent, false);

            holder = new RecordingsViewHolder();
            holder.dvrId = (TextView) v.findViewById(R.id.recordings_list_item_id);
            holder.channelName = (TextView) v.findViewById(R.id.recordings_list_item_title);
            holder.logoImg = (ImageView) v.findViewById(R.id.recordings_list_item_logo);
            holder.removeImg = (ImageButton) v.findViewById(R.id.recordings_list_item_remove);
            holder.startTime = (TextView) v.findViewById(R.id.recordings_list_item_starttime);
            holder.programName = (TextView) v.findViewById(R.id.recordings_list_item_program);
            holder.duration = (TextView) v.findViewById(R.id.recordings_list_item_duration);
            holder.status = (TextView) v.findViewById(R.id.recordings_list_item_status);

            if (holder.removeImg != null) {
                // Attached once per inflated row; the position is read when the click happens, so
                // it stays right after the row is rebound to another recording.
                holder.removeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the button's grandparent to be the row LinearLayout holding the
                        // position text view; if no recording is found, nothing is removed.
                        Dvr dvr = getDvrByLayout((View) v.getParent().getParent());
                        if (dvr != null) {
                            onRemoveClick(dvr);
                        }
                    }
                });
            }

            v.setTag(holder);
        } else {
            holder = (RecordingsViewHolder) v.getTag();
        }

        bindData(holder, position, dvr, channel);
        return v;
    }

    /**
     * Fields are rewritten on each bind, and the logo is reset to its default first, so a recycled
     * row keeps nothing from its last recording. The id view gets the list position, not the
     * recording id, and getDvrByLayout depends on that.
     */
    private void bindData(RecordingsViewHolder v, int position, Dvr dvr, Channel channel) {
        if (v.dvrId != null) {
            v.dvrId.setText(Integer.toString(position));
        }
        if (v.channelName != null) {
            v.channelName.setText(channel.getTitle());
        }
        if (v.logoImg != null) {
            v.logoImg.setImageResource(R.drawable.channels_list_item_logo);
            String logoUrl = channel.getLogo();
            if (logoUrl.length() > 0) {
                mImageLoader.displayImage(logoUrl, v.logoImg, R.drawable.channels_list_item_logo);
            }
        }

        if (v.startTime != null) {
            v.startTime.setText(dvr.getStarttimeString());
        }
        if (v.programName != null) {
            v.programName.setText(dvr.getTitle());
        }
        if (v.duration != null) {
            v.duration.setText(dvr.getDuration());
        }
        if (v.status != null) {
            // Uppercased with the device's default locale, so letters follow that language's
            // casing rules.
            v.status.setText(dvr.getStatus().toUpperCase(Locale.getDefault()));
        }
    }

    /**
     * Example: text "3" returns getItem(3). A failed cast or unparsable text gives -1, then null,
     * and the click does nothing.
     */
    private Dvr getDvrByLayout(View v) {
        int dvrPos = -1;
        try {
            LinearLayout row = (LinearLayout) v;
            TextView dvrText = (TextView) row.findViewById(R.id.recordings_list_item_id);
            dvrPos = Integer.parseInt(dvrText.getText().toString());
        } catch (Exception e) {
            dvrPos = -1;
            Log.d("RecordingsAdapter: Cant get dvr from layout");
        }
        Dvr child = null;
        if (dvrPos >= 0) {
            child = (Dvr) getItem(dvrPos);
        }
        return child;
    }

    /**
     * The id is read before removal. The refresh and DvrLoader.remove run only when the recording
     * was actually in the list, so an item not found triggers neither.
     */
    public void onRemoveClick(Dvr dvr) {
        int dvrId = dvr.getId();
        if (mData.remove(dvr)) {
            notifyDataSetChanged();
            mDvrLoader.remove(dvrId);
        }
    }
}
