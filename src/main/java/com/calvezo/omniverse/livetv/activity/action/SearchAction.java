/*
 * Action-bar search entry that filters a ChannelsAdapter as the user types. A tap hides the search
 * button, puts a SearchBox in the bar's viewer slot and opens the keyboard. The box reports text
 * changes and close requests through a listener, which cleans the query and passes it to the
 * adapter's filter, or undoes the search view. On screens that are not large, the home logo is
 * removed while searching and restored afterwards.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.view.View;
import android.widget.ImageButton;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.ScreenHelper;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.adapter.ChannelsAdapter;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.widget.ActionBar;
import com.calvezo.omniverse.livetv.widget.SearchBox;

/**
 * Filter current list. 
 * 
 */
public class SearchAction extends ActionBar.BarAction {

	private ImageButton mActionBtn;
	private SearchBox mSearchBox;

    private ChannelsAdapter mListAdapter;


    public SearchAction(ActionBar bar, String title) {
	    super(bar, title, R.drawable.actionbar_search);
	}
	
	
	public void setAdapter(ChannelsAdapter adapter) {
	    mListAdapter = adapter;
	}
	
	
	/**
	 * Reports open from showSearchDialog, which hides the button, until hideSearchDialog makes it
	 * visible again.
	 */
	public boolean isOpened() {
	    return (mActionBtn != null && mActionBtn.getVisibility()==View.GONE);
	}


    @Override
    public void performAction(View view)  {
    	showSearchDialog(view);
    }
    
    
    private void showSearchDialog(View view) {
        Log.d("SearchAction: show");
        // home logo
        if (!ScreenHelper.isLargeScreen())
            getActionBar().clearHomeLogo();
        // search button
        mActionBtn = (ImageButton) view;
        if (mActionBtn != null)
            mActionBtn.setVisibility(View.GONE);
        // search box
        mSearchBox = new SearchBox(MainActivity.getInstance().getContext());
        mSearchBox.setOnSearchListener(mSearchListener);
        getActionBar().setViewer(mSearchBox);
        mSearchBox.showKeyboard();
    }
    
    
    public void hideSearchDialog() {
        Log.d("SearchAction: hide");
        if (mSearchBox != null) {
            // The box is cleared and its keyboard hidden before the viewer is removed and the
            // button and logo come back.
            mSearchBox.clear();
            mSearchBox.hideKeyboard();
        }
        getActionBar().clearViewer();
        if (mActionBtn != null)
            mActionBtn.setVisibility(View.VISIBLE);
        // home logo
        if (!ScreenHelper.isLargeScreen())
            getActionBar().setHomeLogo(R.drawable.logo);
    }
    
    
    public void hideKeyboard() {
        if (mSearchBox != null)
            mSearchBox.hideKeyboard();
    }
    
    
    /**
     * This is used to filter list when search is performed.
     */
    private SearchBox.OnSearchListener mSearchListener = new SearchBox.OnSearchListener () {

        @Override
        public void onSearch(CharSequence s) {
            // clear symbols
            String filteredString = s.toString();
            // Keeps only letters, digits, underscores and spaces, then trims; for example "  tv-1!
            // " becomes "tv1".
            filteredString = filteredString.replaceAll("[^\\w\\d ]", "").trim();
            boolean isBlank = (filteredString.replaceAll("\\W", "").length()==0); 
            if (isBlank)
                filteredString = "";
            // do filter
            if (mListAdapter != null) {
                // The filter runs only once setAdapter has supplied an adapter; otherwise the
                // query is dropped.
                Log.d("SearchAction filter: "+ filteredString);
                mListAdapter.getFilter().filter(filteredString);
            }
        }

        @Override
        public void onCloseSearch() {
            hideSearchDialog();
        }

    };


}
