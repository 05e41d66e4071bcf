/*
 * Drives the channel list on the main screen. Once the list view has been laid out, it checks the
 * Wi-Fi receiver, then either rebinds an existing adapter or queues an init task through the
 * activity's async task manager. When given the finished task, onInit passes the result map to
 * loadChannelList, which builds groups and their channels into a new ChannelsAdapter and binds it.
 * afterLoadInit then starts tracking and ads and may start default or redirected playback. Failed
 * or cancelled loads show a retry/close dialog, and logout runs a logout task and then reloads
 * without login.
 */
package com.calvezo.omniverse.livetv.activity.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.ScreenHelper;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.activity.SubscriptionsActivity;
import com.calvezo.omniverse.livetv.adapter.ChannelsAdapter;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.Group;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.receiver.WifiStateReceiver;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.InitCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.LogoutCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChannelHelper {
	private MainActivity mActivity;
	private Context mContext;
	private ExpandableListView mListView;
	private ChannelsAdapter mListAdapter;
	private boolean mChannelListLoaded = false;
	/**
	 * Static, so the default channel is considered only on the first load in the process, even if
	 * the helper is rebuilt; afterLoadInit clears it whether or not playback started.
	 */
	private static boolean mPlayDefaultChannelOnLoad = true;
	/**
	 * Static count of consecutive init tasks that setupTask refused to start; it is reset to 0 on
	 * a successful start or after giving up.
	 */
	private static int mInitRunErrorCount;
	private WifiStateReceiver mWifiReceiver;
	
	/**
	 * Posted from afterLoadInit when the activity carries a free-channel id greater than 0.
	 */
	private Runnable mPlayFreeChannel = new Runnable() {
		@Override
		public void run() {
			mActivity.playChannel(mActivity.mRedirectToFreeChannel);
		}
	};
	
	/**
	 * Cancelling the loading dialog asks whether to exit instead of silently dropping the load.
	 */
	private DialogInterface.OnCancelListener mLoadingDialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			showExitDialog();
		}
	};	
	
	/**
	 * init is posted to the list view's queue so it runs after the view is attached; if
	 * channels_list is missing, init never runs and nothing is loaded.
	 */
	public ChannelHelper() {
		Log.d("Construct: ChannelHelper()");
		mActivity = MainActivity.getInstance();
		mContext = mActivity.getContext();
		mListView = (ExpandableListView) mActivity.findViewById(R.id.channels_list);
		
		if (mListView != null) {
			mListView.post(new Runnable() {
				@Override
				public void run() {
					init();
				}
			});
		}
	}
	
	public ChannelsAdapter getAdapter() {
		return mListAdapter;
	}
	
	/**
	 * With no receiver, loading proceeds as if Wi-Fi were up; with Wi-Fi down, only the Wi-Fi
	 * dialog is shown and loading waits for a later loadChannelsData call. The action buttons are
	 * updated in every case.
	 */
	private void init() {
		mWifiReceiver = CalveZoTV.getInstance().getWifiStateReceiver();
		
		if (mWifiReceiver != null) {
			if (mWifiReceiver.getStatus()) {
				loadChannelsData();
			} else {
				mActivity.showWifiDialog();
			}
		} else {
			loadChannelsData();
		}
		
		updateRecordingsButton();
		updateLoginButton();
		
		Log.d("ChannelHelper(): after init");
	}
	
	/**
	 * Does nothing once the list is loaded; an existing adapter is reused only while the API is
	 * available, otherwise the data is requested again.
	 */
	public void loadChannelsData() {
		if (!mChannelListLoaded) {
			if (API.isAvailable() && mListAdapter != null) {
				setChannelList();
			} else {
				sendInitRequest();
			}
		}
	}
	
	private void setChannelList() {
		setChannelList(false);
	}
		
	/**
	 * checkExpand is true for freshly loaded data and expands all groups if the setting asks for
	 * it; false means a reused adapter, whose filter is reset with an empty string. The loaded
	 * flag is set before afterLoadInit runs.
	 */
	private void setChannelList(boolean checkExpand) {
		if (mListAdapter == null) {
			showErrorDialog();
		} else {
			mListAdapter.setListView(mListView);
			mListView.setAdapter(mListAdapter);
			mActivity.mSearchAction.setAdapter(mListAdapter);
			mActivity.registerForContextMenu(mListView);
			
			if (checkExpand) {
				if (API.isAvailable() && API.getInstance().getSetting().isExpandGroups()) {
					mListAdapter.expandAll();
				}
			} else {
				mListAdapter.getFilter().filter("");
			};
			
			if (mActivity.getVideoHelper() != null && mActivity.getVideoHelper().getPlayedUrl() == null) {
				mActivity.getVideoHelper().showPlayerInfo(true);
			};
			
			if (mActivity.getVideoHelper() != null) {
				mActivity.getVideoHelper().showPlayerInfo(true);
			}
			
			mChannelListLoaded = true;
			afterLoadInit();
		}
	}
	
	private void afterLoadInit() {
		Log.d("ChannelHelper: afterLoadInit");
		
		mActivity.initGoogleTracker();
		mActivity.initAds();
		
		try {
			mActivity.initComscore();
		} catch (Exception e) {
			Log.d("Comscore init error: " + e.getMessage());
		}
		
		try {
			Log.d("Detect screen size...");
			
			if (ScreenHelper.isLowScreenDevice()) {
				Log.d("Screen size detected as low!");
				API.getInstance().getSetting().setCurrentQuality(false);
			}
		} catch (Exception e) {
			Log.d("SetLowQuality: " + e.getMessage());
		}
		
		// Play default channel on startup
		VideoHelper videoHelper = mActivity.getVideoHelper();

		// Default playback needs the first load, a big screen, a non-debug build, nothing playing,
		// no fullscreen and a configured channel id above 0; the 100 ms delay lets the freshly
		// bound list settle first.
		if (mPlayDefaultChannelOnLoad && ScreenHelper.isBig() && videoHelper != null && !API.isAndroidDebug && videoHelper.getState() != VideoHelper.STATE_FULLSCREEN && videoHelper.getPlayedUrl() == null && API.getInstance().getSetting().getChannelPlay() > 0 && mListView != null && mListAdapter != null) {
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d("ChannelHelper: show default channel");
					int channelId = API.getInstance().getSetting().getChannelPlay();
					Toast.makeText(mContext, mContext.getString(R.string.activity_main_play_default_channel), Toast.LENGTH_SHORT).show();
					mListAdapter.setSelected(channelId);
					mListView.setSelection(mListAdapter.getChannelPosition(channelId));
					mActivity.playChannel(channelId);
				}
			}, 100);
		}
		mPlayDefaultChannelOnLoad = false;

		// A subscription redirect takes precedence over a free-channel redirect.
		if (mActivity.mRedirectToSubscription) {
			Log.d("ChannelHelper: redirect to subscriptions");
			mContext.startActivity(new Intent(mContext, SubscriptionsActivity.class));
		} else if (mActivity.mRedirectToFreeChannel > 0 && mListView != null) {
			mListView.postDelayed(mPlayFreeChannel, 100);
		}
		
		// Releases the screen lock that sendInitRequest acquired.
		try {
			mActivity.setScreenWaitLock(false);
		} catch (Exception e) {
			Log.d("WakeLock release: " + e.getMessage());
		}
	}
	
	public boolean isChannelListLoaded() {
		return mChannelListLoaded;
	}
	
	public void sendInitRequest() {
		sendInitRequest(true);
	}
	
	/**
	 * useLogin chooses the InitCommand built with the context over the one without; error-dialog
	 * retries and logout pass false, while automatic retries pass true.
	 */
	public void sendInitRequest(boolean useLogin) {
		Log.d("ChannelHelper: sendInitRequest " + useLogin);
		
		try {
			mActivity.setScreenWaitLock(true);
		} catch (Exception e) {
			Log.d("WakeLock acquire: " + e.getMessage());
		}
		
		Task task;
		if (useLogin) {
			task = new Task(new InitCommand(mContext));
		} else {
			task = new Task(new InitCommand());
		}
		
		if (!mChannelListLoaded) {
			showLoadingScreen();
		}
		
		task.setMessage(mContext.getString(R.string.loading_channel_list));
		mActivity.setAsyncDialogCancelable(true);
		mActivity.setAsyncDialogOnCancelListener(mLoadingDialogCancelListener);
		// A false result means the task was not started; the loading screen is already up in that
		// case.
		boolean run = mActivity.getAsyncTaskManager().setupTask(task);

		if (run) {
			mInitRunErrorCount = 0;
		}
		
		// While the list is unloaded, refusals are retried 5 s apart: counts go 0→1, 1→2, 2→3, and
		// the fourth refusal finishes the activity and resets the count.
		if (!mChannelListLoaded && !run) { 
			if (mInitRunErrorCount < 3) {
				mInitRunErrorCount++;
				
				mActivity.getAsyncHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d("Retry init request: " + mInitRunErrorCount);
						sendInitRequest(true);
					}
				}, 5 * 1000);
			} else {
				Log.d("Finish activity after retry init requests!");
				mInitRunErrorCount = 0;
				
				mActivity.finish();

				mActivity.getAsyncHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d("Show finish report!");
						try {
							// The application context is used because the activity has already
							// been asked to finish.
							Context context = CalveZoTV.getInstance().getApplicationContext();
							if (context != null) {
								Toast.makeText(context, context.getString(R.string.api_error_init_message_closed), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Log.d("Show finish report: " + e.getMessage());
						}
					}
				}, (long)(2.5 * 1000));
			}
		}
	}
	
	/**
	 * Hiding the list also turns off the adapter's empty view.
	 */
	public void setChannelListVisibility(int visible) {
		if (visible == View.GONE && mListAdapter != null) {
			mListAdapter.setEmptyView(false);
		}
		
		if (mListView != null) {
			mListView.setVisibility(visible);
		}
	}
	
	/**
	 * Returns the first visible row position, not a channel id; returns 0 when there is no list.
	 */
	public int getChannelSelection() {
		return mListView != null ? mListView.getFirstVisiblePosition() : 0;
	}
	
	public void setChannelSelection(int position) {
		if (mListView != null) {
			mListView.setSelection(position);
		}
	}
	
	/**
	 * Takes a channel id, not a position; it is posted so it runs after pending list work, and ids
	 * of 0 or less are ignored.
	 */
	public void setChannelSelectionDelay(int channel) {
		if (mListView != null) {
			mListView.post(new delaySelect(channel));
		}
	}
	
	private class delaySelect implements Runnable {
		private int mSelectChannel = 0;
			
		public delaySelect(int channel) {
			mSelectChannel = channel;
		}
		
		@Override
		public void run() {
			if (mSelectChannel > 0) {
				setSelectedChannel(mSelectChannel);
			}
		}
	}
	
	private void setSelectedChannel(final int id) {
        ChannelsAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.setSelected(id);
		}
	}
	
	/**
	 * The flag is on only for the updateLoadingState call, and the async progress dialog is hidden
	 * so the loading screen is the only indicator.
	 */
	public void showLoadingScreen() {
		mActivity.setShowLoadingScreen(true);
		mActivity.updateLoadingState();
		mActivity.setShowLoadingScreen(false);
		mActivity.getAsyncTaskManager().setDialogHidden(true);
	}
	
	@SuppressWarnings("unchecked")
	public void initData(Object result) {
		loadChannelList((HashMap<String, Object>)result);
	}
	
	@SuppressWarnings("unchecked")
	public void loadChannelList(Map<String, Object> data) {		 
		Vector<Group> groups = (Vector<Group>) data.get("groups");
		Hashtable<Integer, Channel> channels = (Hashtable<Integer, Channel>) data.get("channels");
		
		if (groups != null && channels != null) {	
			CalveZoTV.getInstance().setChannels(channels);
			
			List<Group> groupData = new ArrayList<Group>();
			List<List<Channel>> childData = new ArrayList<List<Channel>>();
			
			Group featuredChannelsGroup = API.getInstance().getFeaturedGroup();
			if (featuredChannelsGroup != null) {
				groups.add(0, featuredChannelsGroup);
			}
			
			Iterator<Group> groupIterator = groups.iterator();
			while (groupIterator.hasNext()) {
				Group group = groupIterator.next();
				
				groupData.add(group);
				
				Vector<String> groupChannels = group.getChannels();
				Iterator<String> groupChannelsIterator = groupChannels.iterator();
				
				List<Channel> children = new ArrayList<Channel>();
		    	
		    	while (groupChannelsIterator.hasNext()) {
		    		// Group channel ids are strings; ids absent from the map are skipped, so a
		    		// group listing "5" and "9" with only 5 known gets one child. A non-numeric id
		    		// throws NumberFormatException.
		    		int channel_id = Integer.parseInt(groupChannelsIterator.next());
		    		
		    		if (channels.containsKey(channel_id)) {
		    			Channel channel = channels.get(channel_id);
		    			
		    			children.add(channel);
		    		}
		    	}
		    	
		    	// childData is added once per group, so it stays index-aligned with groupData, as
		    	// the adapter's group positions need.
		    	childData.add(children);
		    }
			
			mListAdapter = new ChannelsAdapter(mContext, groupData, childData);
			setChannelList(true);
		} else {
			showErrorDialog();
		}
	}
	
	/**
	 * A cancelled task shows the cancellation message. Otherwise cached subscriptions are cleared
	 * and both buttons refreshed before the result is read; a failing get or a non-Map result
	 * shows the generic error.
	 */
	public void onInit(Task task) {
		if (task.isCancelled()) {
			Log.d("Init canceled!");
			
			showErrorDialog(mContext.getString(R.string.api_error_init_message_cancelled));
		} else {
			CalveZoTV.getInstance().setSubscriptions(null);
			updateRecordingsButton();
			updateLoginButton();
			
			Object result;
			 try {
				 result = task.get();
			 } catch (Exception e) {
				 Log.d("onInit: " + e.getMessage());
				 showErrorDialog();
				 
				 return;
			 }

			 if (result != null && result instanceof Map) {
				mActivity.updateLoadingState();
				initData(result);
				// The refresh interval starts only after the new list has been bound.
				mActivity.setRefreshChannelListInterval();
			 } else {
				 showErrorDialog();
			 }
		 }
	}
	
	public void updateRecordingsButton() {
		if (API.getInstance().isDvrEnabled()) {
			mActivity.getActionBarHelper().showAction(mActivity.mRecordingsAction);
		} else {
			mActivity.getActionBarHelper().hideAction(mActivity.mRecordingsAction);
		}
	}
	
	public void updateLoginButton() {
		if (API.getInstance().isLoggedIn()) {
			mActivity.getActionBarHelper().hideAction(mActivity.mLoginAction);
			mActivity.getActionBarHelper().showAction(mActivity.mLogoutAction);
		} else {
			mActivity.getActionBarHelper().hideAction(mActivity.mLogoutAction);
			mActivity.getActionBarHelper().showAction(mActivity.mLoginAction);
		}
	}
	
	/**
	 * Playback stops first; the progress dialog is not cancelable, so logout cannot be abandoned
	 * midway.
	 */
	public void logout() {
		mActivity.getVideoHelper().stop();
		
		Task task = new Task(new LogoutCommand());
		task.setMessage(mContext.getString(R.string.loading_logout));
		mActivity.setAsyncDialogCancelable(false);
		mActivity.getAsyncTaskManager().setupTask(task);
	}
	
	/**
	 * Clears the user locally, then re-inits without login after 1 s; new Handler() binds to the
	 * calling thread's Looper.
	 */
	public void onLogout() {
		API.getInstance().setUser(null);
		
		updateRecordingsButton();
		updateLoginButton();
		
		Handler h = new Handler();
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				sendInitRequest(false);
			}
		};
		
		h.postDelayed(r, 1 * 1000);
	}
	
	public void showErrorDialog() {
		showErrorDialog(null);
	}
	
	public void showErrorDialog(String message) {
		Log.d("ChannelHelper: showErrorDialog()");
		
		// A null or empty message falls back to the generic init error text.
		String s = (message == null || message.length() <= 0) ? mContext.getString(R.string.api_error_init_message) : message;
		
		// Errors while showing the dialog, such as an invalid window, are only logged.
		try {
			new AlertDialog.Builder(mContext)
			.setTitle(R.string.api_error_init_title)
			.setMessage(s)
			.setPositiveButton(R.string.buttons_retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Retry re-inits without login.
					sendInitRequest(false);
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
	
	/**
	 * Yes cancels the running task with interruption and finishes the activity. No re-shows the
	 * progress dialog, which the cancel closed, if a task is still working and the loading screen
	 * is not covering it.
	 */
	public void showExitDialog() {
		Log.d("ChannelHelper: showExitDialog()");
		
		try {
			// Show exit dialog
			new AlertDialog.Builder(mContext)
			.setTitle(R.string.dialog_exit_title)
			.setMessage(R.string.dialog_exit_message)
			.setPositiveButton(R.string.buttons_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Task task = mActivity.getAsyncTaskManager().getTask();
					if (task != null) {
						task.cancel(true);
					}
					mActivity.finish();
				}
			})
			.setNegativeButton(R.string.buttons_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					AsyncTaskManager asyncTask = mActivity.getAsyncTaskManager();
					
					if (asyncTask != null && asyncTask.isWorking()) {
						ProgressDialog prgDialog = asyncTask.getDialog();
						
						if (prgDialog != null && !prgDialog.isShowing() && !mActivity.isLoadingScreen()) {
							prgDialog.show();
						}
					}
				}
			})
			.setCancelable(false)
			.show();
		} catch (Exception e) {
			Log.d("showExitDialog(): " + e.getMessage());
		}
	}
}
