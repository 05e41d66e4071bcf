/*
 * Lets the user pick a location and submits it as a country code plus city through an asynchronous
 * LocationCommand task. A background looper thread runs geocoding and city lookups and posts
 * results to a main-thread handler that fills the list. Typing in the search box queries the
 * geocoder; if the geocoder fails, the screen switches to a country spinner whose selection loads
 * city names from a bundled cities.xml asset. Tapping a list entry starts the task, whose HTTP
 * response either finishes the screen or shows an error dialog. Leaving the screen goes through
 * skip, which finishes with RESULT_FIRST_USER.
 */
package com.calvezo.omniverse.livetv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.adapter.LocationAdapter;
import com.calvezo.omniverse.livetv.api.util.HttpResponse;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.LocationCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;
import com.calvezo.omniverse.livetv.widget.ActionBar;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class LocationActivity extends Activity implements 
		OnTaskCompleteListener {

	private ActionBar mActionBar;
	
	private AsyncTaskManager mAsyncTaskManager;

	/**
	 * Message codes shared by both handlers: GET, GET_CITIES and QUIT go to the worker thread's
	 * handler, while RESULT, RESULT_CITIES, FAIL and LOADING go back to the main-thread
	 * GeoHandler.
	 */
	private static final int HANDLER_GEOCODER_GET = 1;
	private static final int HANDLER_GEOCODER_QUIT = 2;
	private static final int HANDLER_GEOCODER_RESULT = 3;
	private static final int HANDLER_GEOCODER_FAIL = 4;
	private static final int HANDLER_GEOCODER_GET_CITIES = 5;
	private static final int HANDLER_GEOCODER_RESULT_CITIES = 6;
	private static final int HANDLER_GEOCODER_LOADING = 7;
	
	/**
	 * Upper bound on addresses asked of the geocoder per query, before duplicates are removed.
	 */
	private static final int GEOCODER_MAX_RESULT = 15;

	private ListView mListView;
	private LocationAdapter mListAdapter;
	private TextView mSearchText; 
	private LinearLayout mSearchCountryHolder;
	private LinearLayout mSearchCityHolder;
	private Spinner mCountrySpinner;
	private Button mSkipButton;

	/**
	 * Names and codes are filled from two string arrays and matched by index, so both resources
	 * must list countries in the same order.
	 */
	private List<String> mCountryNames = new ArrayList<String>();
	private List<String> mCountryCodes = new ArrayList<String>();
	/**
	 * Maps a country code to its city names; filled lazily on the worker thread by
	 * parseCitiesFromXml.
	 */
	private Map<String, List<String>> mCitiesMap = new HashMap<String, List<String>>();

	private GeocoderThread mGeocoderThread;
	private Geocoder mGeocoder;
	private GeoHandler mGeoListener;
	// true until the answer to the initial probe request has arrived
	private boolean mGeocoderTest = true;

	private View.OnClickListener mOnSkipButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			skip();
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Geocoder results put Address objects in the adapter and the country fallback puts
			// city strings, so the item's type tells which mode produced the row.
			Object item = mListAdapter.getItem(position);
			if (item != null) {
				if (item instanceof Address) {
					Address adr = (Address) item;
					sendLocationRequest(adr.getCountryCode(), adr.getLocality());
				} else if (item instanceof String) {
					if (mCountrySpinner != null) {
						// In the fallback mode the country comes from the spinner's current
						// selection, turned into a code by index lookup.
						String city = (String) item;
						String country = (String) mCountrySpinner
								.getSelectedItem();
						String code = getCodeByCountry(country);
						sendLocationRequest(code, city);
					}
				}
			}
		}
	};

	private TextWatcher mSearcgTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String query = s.toString();
			// Each edit sends the full current text; geoRequestHandle drops earlier pending
			// queries, so only the latest text is geocoded.
			mGeocoderThread.geoRequestHandle(query);
		}
	};

	private AdapterView.OnItemSelectedListener mCountrySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			String entry = (String) parent.getItemAtPosition(position);
			if (entry != null) {
				String code = getCodeByCountry(entry);
				if (code != null) {
					// A null code, meaning the name is not in mCountryNames, sends nothing.
					mGeocoderThread.geoCitiesHandle(code);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		init();
	}

	@Override
	protected void onDestroy() {
		// Sends QUIT so the worker's looper stops; without it the thread keeps running after the
		// activity is gone.
		mGeocoderThread.quit();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		skip();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the running task to the next instance across a configuration change;
		// getAsyncTaskManager picks it up through getLastNonConfigurationInstance.
		return getAsyncTaskManager().retainTask();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The manager is enabled in onStart and onResume and disabled in onPause and onStop.
		getAsyncTaskManager().setEnabled(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getAsyncTaskManager().setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getAsyncTaskManager().setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getAsyncTaskManager().setEnabled(false);
	}

	private Context getContext() {
		return this;
	}

	private AsyncTaskManager getAsyncTaskManager() {
		// Created lazily on first use, so any retained task is reattached once per activity
		// instance, with this activity as the completion listener.
		if (mAsyncTaskManager == null) {
			mAsyncTaskManager = new AsyncTaskManager(this, this);
			mAsyncTaskManager
					.handleRetainedTask(getLastNonConfigurationInstance());
		}
		return mAsyncTaskManager;
	}

//========================	
// Init	
//========================

	private void init() {
		initView();
		Collections.addAll(mCountryNames, getContext().getResources()
				.getStringArray(R.array.countries_names));
		Collections.addAll(mCountryCodes, getContext().getResources()
				.getStringArray(R.array.countries_codes));
		// Locale.US fixes the language of returned place names regardless of the device locale.
		mGeocoder = new Geocoder(getContext(), Locale.US);
		// Created on the main thread, so its messages run on the UI looper, where list and view
		// updates are allowed.
		mGeoListener = new GeoHandler(this);
		mGeocoderThread = new GeocoderThread();
		// Started last, after mGeoListener and mGeocoder exist, because the thread's first act is
		// a probe geoRequest that uses both.
		mGeocoderThread.start();
	}

	private void initView() {
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mSearchCityHolder = (LinearLayout) findViewById(R.id.location_city_search_holder);
		mSearchCountryHolder = (LinearLayout) findViewById(R.id.location_country_search_holder);
		mSearchText = (TextView) findViewById(R.id.location_search_text);
		if (mSearchText != null) {
			mSearchText.addTextChangedListener(mSearcgTextWatcher);
		}
		mCountrySpinner = (Spinner) findViewById(R.id.location_country_spinner);
		mSkipButton = (Button) findViewById(R.id.location_skip_button);
		if (mSkipButton != null) {
			mSkipButton.setOnClickListener(mOnSkipButtonClickListener);
		}
		mListView = (ListView) findViewById(R.id.location_list);
		if (mListView != null) {
			mListAdapter = new LocationAdapter(getContext());
			mListView.setAdapter(mListAdapter);
			mListView.setOnItemClickListener(mItemClickListener);
		}
		initActionBar();
	}

	private void initActionBar() {
		mActionBar.setTitle(getString(R.string.location_title));
		mActionBar.setHomeAction(new SkipAction());
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}
	
//========================	
// Handle
//========================
	
	private void skip() {
		// Back, the skip button, the home action and a finished location request all leave with
		// this result code.
		setResult(Activity.RESULT_FIRST_USER);
		finish();
	}
	
	private void sendLocationRequest(String country, String city) {
		Task task = new Task(new LocationCommand(country, city));
		task.setMessage(getContext().getString(R.string.loading_location));
		getAsyncTaskManager().setupTask(task);
	}
	
	/**
	 * Runs on the worker thread, since getFromLocationName is a synchronous lookup. Any exception
	 * is reported as FAIL, which the UI takes as the signal to switch to country selection.
	 */
	private void geoRequest(final String query) {
		if ((mGeocoder != null)) {
			List<Address> result = new ArrayList<Address>();
			try {
				result = mGeocoder.getFromLocationName(query,
						GEOCODER_MAX_RESULT);
			} catch (Exception e) {
				Log.d("geoRequest: " + e.getMessage());
				mGeoListener.sendMessage(Message.obtain(mGeoListener,
						HANDLER_GEOCODER_FAIL));
				return;
			}
			mGeoListener.sendMessage(Message.obtain(mGeoListener,
					HANDLER_GEOCODER_RESULT, getFilteredAddresses(result)));
		}
	}
	
	private void geoRequestCities(String country) {
		List<String> cities = getCitiesByCode(country);
		List<String> filtered = new ArrayList<String>();
		// An unknown code or a country without cities posts nothing, so the list keeps its
		// previous contents.
		if (cities != null && cities.size() > 0) {
			for (String c : cities) {
				if (c != null && c.length() > 0) {
					filtered.add(c);
				}
			}
			mGeoListener.sendMessage(Message.obtain(mGeoListener,
					HANDLER_GEOCODER_RESULT_CITIES, filtered));
		}
	}
	
	private List<String> getCitiesByCode(String code) {
		if (code == null) {
			return null;
		}
		// The map is empty only before the first parse or when parsing yielded nothing; in the
		// latter case the file is read again on the next call.
		if (mCitiesMap.size() <= 0) {
			parseCitiesFromXml();
		}
		return mCitiesMap.get(code);
	}
	
	private void parseCitiesFromXml() {
		// Posted before parsing starts so the toast shows while it runs.
		mGeoListener.sendMessage(Message.obtain(mGeoListener, HANDLER_GEOCODER_LOADING));
		String codeCurrent = "";
		List<String> array = new ArrayList<String>();
		XmlPullParser parser = Xml.newPullParser();
		InputStream input = null;
		try {
			input = getAssets().open("cities.xml");
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String element = parser.getName();
					String code = parser.getAttributeValue(null, "code");
					// Only city elements with a non-empty code attribute count; other tags are
					// skipped.
					if (element.equals("city") && (code != null)
							&& (code.length() > 0)) {
						// cities are grouped by country code; store the finished group
						if (!codeCurrent.equals(code)) {
							// For codes A, A, B the A pair is stored when B is met and B is stored
							// after the loop; since put replaces, a code that reappears later
							// keeps only its last run.
							if (array.size() > 0) {
								// Copied because array is cleared and reused for the next group.
								ArrayList<String> cities = new ArrayList<String>(
										array);
								mCitiesMap.put(codeCurrent, cities);
							}
							array.clear();
							codeCurrent = code;
						}
						// nextText reads the element's text and moves to its end tag, so the
						// following next continues after this city.
						array.add(parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}
			// The last group has no code change after it to trigger a store, so it is saved here.
			if (array.size() > 0) {
				mCitiesMap.put(codeCurrent, new ArrayList<String>(array));
			}
		} catch (Exception e) {
			Log.d("parseCitiesFromXml: " + e.getMessage());
		} finally {
			if (input != null) try { input.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Drops entries lacking locality or country code and keeps the first of each locality plus
	 * country name pair, so two results for the same city and country yield one row.
	 */
	private List<Address> getFilteredAddresses(final List<Address> result) {
		List<Address> filtered = new ArrayList<Address>();
		List<String> compare = new ArrayList<String>();
		if (result != null && result.size() > 0) {
			for (Address item : result) {
				if (item != null && item.getLocality() != null
						&& item.getCountryCode() != null) {
					String key = item.getLocality() + item.getCountryName();
					if (!compare.contains(key)) {
						filtered.add(item);
						compare.add(key);
					}
				}
			}
		}
		return filtered;
	}
		
	/**
	 * Runs on the main thread. While mGeocoderTest is set, the first non-failure message is taken
	 * as the probe's answer and not shown.
	 */
	private void handleGeoMessage(Message msg) {
		// The loading toast is shown independently of the branching below.
		if (msg.what == HANDLER_GEOCODER_LOADING) {
			Toast.makeText(getContext(), R.string.location_loading_cities, Toast.LENGTH_LONG).show();
		}
		if (msg.what == HANDLER_GEOCODER_FAIL) {
			// geocoder unavailable: switch to country selection
			mGeocoderTest = false;
			// From here on the search box is hidden and city lookups come only from the spinner.
			if (mCountrySpinner != null) {
				mCountrySpinner.setOnItemSelectedListener(mCountrySelectedListener);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.countries_names, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mCountrySpinner.setAdapter(adapter);
			}
			mSearchCityHolder.setVisibility(View.GONE);
			mSearchCountryHolder.setVisibility(View.VISIBLE);
		} else if (mGeocoderTest) {
			// result of the probe request is not shown
			mGeocoderTest = false;
		} else {
			if ((msg.what == HANDLER_GEOCODER_RESULT) && (msg.obj != null)) {
				List<Address> result = (List<Address>) msg.obj;
				// An empty result leaves the previous list in place instead of clearing it.
				if (result.size() > 0) {
					mListAdapter.setAddressList(result);
				}
			}
			if ((msg.what == HANDLER_GEOCODER_RESULT_CITIES) && (msg.obj != null)) {
				List<String> result = (List<String>) msg.obj;
				if (result.size() > 0) {
					mListAdapter.setCitiesList(result);
				}
			}
		}
	}
	
	/**
	 * Finds the name's position in mCountryNames and returns the code at the same position; a null
	 * or unknown name gives null, and an index past the codes list throws, which is logged and
	 * also gives null.
	 */
	private String getCodeByCountry(String country) {
		String code = null;
		if (mCountryCodes != null && mCountryNames != null && country != null) {
			int index = mCountryNames.indexOf(country);
			if (index != -1) {
				try {
					code = mCountryCodes.get(index);
				} catch (Exception e) {
					Log.d("getCodeByCountry: " + e.getMessage());
				}
			}
		}
		return code;
	}
	
	/**
	 * Home action labelled with the app name that leaves the screen the same way as back.
	 */
	class SkipAction extends ActionBar.AbstractAction {

		public SkipAction() {
			super(LocationActivity.this.getResources().getString(
					R.string.app_name), R.drawable.actionbar_home);
		}

		@Override
		public void performAction(View view) {
			skip();
		}

	}
	
//========================	
// Task Handle
//========================	

	@Override
	public void onTaskComplete(Task task) {
		// Commands with names other than Location are ignored.
		if (task == null) {
			Log.d("Location onTaskComplete: " + "null");
		} else if (task.getCommandName().equals("Location")) {
			onLocation(task);
		}
	}
	
	private void onLocation(final Task task) {
		if ((task != null) && !task.isCancelled()) {
			HttpResponse response = null;
			try {
				// get returns the command's result; if it throws, response stays null and the
				// screen is left through skip without an error dialog.
				response = (HttpResponse) task.get();
			} catch (Exception e) {
				Log.d("onLocation: " + e.getMessage());
			}
			if (response == null) {
				skip();
				return;
			}
			int responseCode = response.getResponseCode();
			// Any 2xx ends the screen, 500 shows a localized server error, and other codes show
			// code and message, e.g. 404 with message Not Found gives "404: Not Found".
			if (responseCode >= 200 && responseCode < 300) {
				skip();
			} else if (responseCode == 500) {
				showLocationErrorDialog(getResources().getString(
						R.string.location_server_error));
			} else {
				showLocationErrorDialog(response.getResponseCode() + ": "
						+ response.getResponseMessage());
			}
		}
	}
	
	private void showLocationErrorDialog(String message) {
		// An empty message shows nothing; errors from building or showing the dialog are logged,
		// not rethrown.
		if (message != null && message.length() > 0) {
			try {
				new AlertDialog.Builder(getContext())
						.setTitle(R.string.location_error)
						.setMessage(message)
						.setPositiveButton(R.string.buttons_ok, null)
						.setCancelable(false).show();
			} catch (Exception e) {
				Log.d("showLocationErrorDialog: " + e.getMessage());
			}
		}
	}

//========================
// Inner	
//========================

	static class GeoHandler extends Handler {

		/**
		 * Weak so a pending result message does not keep a destroyed activity reachable; messages
		 * arriving after it is collected are dropped.
		 */
		private final WeakReference<LocationActivity> mActivity;

		public GeoHandler(LocationActivity activity) {
			mActivity = new WeakReference<LocationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LocationActivity activity = mActivity.get();
			if (activity != null) {
				activity.handleGeoMessage(msg);
			}
		}
	}

	/**
	 * Worker with its own Looper that runs geocoding, city parsing and quit requests one at a
	 * time, keeping the lookups off the UI thread.
	 */
	private class GeocoderThread extends Thread implements Handler.Callback {

		/**
		 * Written on the worker thread and read from the UI thread, hence volatile; it stays null
		 * until run has prepared the looper, and requests made before then are dropped.
		 */
		private volatile Handler mHandler;

		@Override
		public void run() {
			Looper.prepare();
			// Assigned before the probe request so geoRequestHandle sees a non-null handler; the
			// probe's answer is discarded, and only its failure matters.
			mHandler = new Handler(this);
			// probe request to check whether the geocoder works
			geoRequestHandle("NY");
			Looper.loop();
		}
		
		public void geoRequestHandle(final String query) {
			if (mHandler != null && query != null && query.length() > 0) {
				// Clears queued requests so only the newest runs; a request already executing is
				// not interrupted.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.sendMessage(Message.obtain(mHandler, HANDLER_GEOCODER_GET, query));
			}
		}
		
		public void geoCitiesHandle(final String country) {
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler.sendMessage(Message.obtain(mHandler, HANDLER_GEOCODER_GET_CITIES, country));
			}
		}
		
		public void quit() {
			if (mHandler != null) {
				// Queued behind any pending request, which runs first; handleAction then clears
				// whatever is left before quitting.
				mHandler.sendEmptyMessage(HANDLER_GEOCODER_QUIT);
			}
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Holds the thread object's monitor while each message is handled.
			synchronized (mGeocoderThread) {
				return handleAction(msg);
			}
		}

		private boolean handleAction(final Message msg) {
			if (msg.what == HANDLER_GEOCODER_GET) {
				try {
					geoRequest((String)msg.obj);
				} catch (Exception e) {
					Log.d("handleGet: " + e.getMessage());
				}
				return true;
			}
			if (msg.what == HANDLER_GEOCODER_GET_CITIES) {
				try {
					geoRequestCities((String)msg.obj);
				} catch (Exception e) {
					Log.d("handleGetCities: " + e.getMessage());
				}
				return true;
			}
			if (msg.what == HANDLER_GEOCODER_QUIT) {
				try {
					mHandler.removeCallbacksAndMessages(null);
					// Stops this thread's looper, which lets run return and the thread end.
					Looper.myLooper().quit();
				} catch (Exception e) {
					Log.d("handleQuit: " + e.getMessage());
				}
				return true;
			}
			// Unknown codes return false, so the Handler falls back to its own handleMessage.
			return false;
		}
	}
	
}
