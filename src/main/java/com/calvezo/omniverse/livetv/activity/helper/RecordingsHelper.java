/*
 * Loads and shows the recorded DVR items for the recordings screen. The constructor wires item
 * clicks and immediately queues a RecordingsListCommand task on the activity's async task manager.
 * When given the finished task, onRecordingsList casts its result to a Vector of Dvr and binds a
 * new RecordingsAdapter through show; otherwise it offers a retry/close dialog. Clicking an item
 * plays it only if it is recorded and has a URL with a recognized scheme.
 */
package com.calvezo.omniverse.livetv.activity.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.RecordingsActivity;
import com.calvezo.omniverse.livetv.adapter.RecordingsAdapter;
import com.calvezo.omniverse.livetv.api.model.Dvr;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.RecordingsListCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;

import java.util.Vector;

public class RecordingsHelper {
	private RecordingsActivity mActivity;
	private Context mContext;
	private ListView mListView;
	private TextView mListEmptyHolder;	
	private RecordingsAdapter mListAdapter;
	/**
	 * Becomes true once a non-null list has been shown; update does not reset it.
	 */
	private boolean mIsLoaded;
	
	public RecordingsHelper() {
		Log.d("Construct: RecordingsHelper()");
		
		mActivity = RecordingsActivity.getInstance();
		mContext = mActivity.getContext();
		mListView = (ListView) mActivity.findViewById(R.id.recordings_list);
		mListEmptyHolder = (TextView) mActivity.findViewById(R.id.recordings_list_emptyholder);
		
		if (mListView != null) {
			mListView.setOnItemClickListener(mOnItemClick);
		}
		
		mIsLoaded = false;
		sendRecordingsListRequest();
	}
	
	/**
	 * A null list leaves the current view unchanged. An empty list swaps the list for the
	 * placeholder text when that view exists.
	 */
	private void show(final Vector<Dvr> dvrList) {
		if (dvrList != null) {
			Log.d("RecordingsHelper: show()");
			
			mListAdapter = new RecordingsAdapter(mContext, dvrList);
			mListView.setAdapter(mListAdapter);
			mActivity.registerForContextMenu(mListView);
			
			if (dvrList.size() <= 0 && mListEmptyHolder != null) {
				mListView.setVisibility(View.GONE);
				mListEmptyHolder.setVisibility(View.VISIBLE);
			} else {
				mListEmptyHolder.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			
			mIsLoaded = true;
		}
	}
	
	public RecordingsAdapter getAdapter() {
		return mListAdapter;
	}
	
	public void update() {
		Log.d("RecordingsHelper: update()");
		sendRecordingsListRequest();
	}
	
	private AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mListAdapter != null) {
				Dvr dvr = (Dvr) mListAdapter.getItem(position);
				
				onDvrClick(dvr);
			}
		}
	};
	
	private void sendRecordingsListRequest() {		
		Task task = new Task(new RecordingsListCommand());
		task.setMessage(mContext.getString(R.string.loading_recordings));
		mActivity.getAsyncTaskManager().setupTask(task);
	}
	
	/**
	 * A null result or any exception, including a failed get or cast, falls through to the error
	 * dialog; the early return skips it on success.
	 */
	public void onRecordingsList(Task task) {
		try {
			Object result = task.get();
			
			if (result != null) {
				@SuppressWarnings("unchecked") Vector<Dvr> dvrList = (Vector<Dvr>) result;
				
				show(dvrList);
				
				return;
			}
		} catch (Exception e) {
			Log.d("onSubscriptions: " + e.getMessage());
		}
		
		showErrorDialog();
	}
	
	public boolean isLoaded() {
		return mIsLoaded;
	}
	
	public void onDvrClick(Dvr dvr) {
		if (dvr != null) {
			// Every status code other than 3 is treated as not yet recorded.
			if (dvr.getStatusCode() != 3) {
				Toast.makeText(mContext, mContext.getString(R.string.recordings_notrecorded), Toast.LENGTH_SHORT).show();
			} else {
				String streamUrl = dvr.getStreamUrl();
				
				if (streamUrl == null || streamUrl.length() <= 0) {
					Toast.makeText(mContext, mContext.getString(R.string.videoplayer_streamerror_notfound), Toast.LENGTH_SHORT).show();
				} else if (streamUrl.contains("rtsp://") || streamUrl.contains("http://") || streamUrl.contains("https://")) {
					mActivity.playDvr(dvr.getId(), streamUrl);
				} else {
					Log.d("streamUrl: " + streamUrl);
					Toast.makeText(mContext, mContext.getString(R.string.videoplayer_streamerror_wrongsteamtype), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Removal is delegated to the adapter and does nothing before the list has loaded.
	 */
	public void onDvrRemove(Dvr dvr) {
		if (mListAdapter != null) {
			mListAdapter.onRemoveClick(dvr);
		}
	}
	
	/**
	 * Retry sends the same list request again; Close finishes the activity, and show errors are
	 * only logged.
	 */
	private void showErrorDialog() {
		Log.d("RecordingsHelper: showErrorDialog()");
		
		try {
			new AlertDialog.Builder(mContext)
			.setTitle(R.string.api_error_notvguide_title)
			.setMessage(R.string.api_error_notvguide_message)
			.setPositiveButton(R.string.buttons_retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					sendRecordingsListRequest();
				}
			})
			.setNegativeButton(R.string.buttons_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mActivity.finish();
				}
			})
			.setCancelable(false)
			.show();
		} catch (Exception e) {
			Log.d("showErrorDialog(): " + e.getMessage());
		}
	}
}
