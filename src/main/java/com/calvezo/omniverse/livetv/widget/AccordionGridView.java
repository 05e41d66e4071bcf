package com.calvezo.omniverse.livetv.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.R;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * Provides the ability to switch to grid view when on tablet view and the standard accordion layout for normal screens.
 * 
 * Very simple by design
 * 
 *
 */
public class AccordionGridView extends LinearLayout {
	
	/*
	 * Id given to every grid view, looked up inside its own panel
	 */
	private static final int GRID_ID = 777;
	
	/**
	 * Next id for panel headers; starts at 1 and is not reset by clearPanels.
	 */
	private int mCounter = 1;
	
	/*
	 * Title of the last added panel
	 */
	private String mLastPanelTitle = "";
	
	/*
	 * Reference context for convenience 
	 */
	private final Context mContext;
	
	/*
	 * Save the layout, depending on what layout we use (scrollView or normal),
	 * we add our panels there 
	 */
	private final ViewGroup mLayout;
	
	/*
	 * Map of relative layouts; key is the title/caption
	 */
	private Map<String, RelativeLayout> mViews = Collections.synchronizedMap(new WeakHashMap<String, RelativeLayout>());
	
	/*
	 * Keep track of first panel add state
	 */
	
	private boolean mIsFirstPanelAdded = false;
	
	/*
	 * Expands/collapses a panel, expands current and collapses the rest
	 */
	private OnClickListener mOnGroupClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// On tablets every panel stays open, so header clicks do nothing; clicking an already
			// expanded panel also does nothing.
			if(!isTablet()){
				String title = (String)v.getTag();
				
				if(title != null && title.length() > 0 && !isExpand(title)){
					collapseAll();
					expandItem(title);
				}	
			}
		}
	};

	/*
	 * Constructors
	 */
	
	public AccordionGridView(Context context){
		this(context, null);
	}
	
	@SuppressLint("NewApi")
	public AccordionGridView(Context context, AttributeSet attr){
		super(context, attr);
		
		mContext = context;
		
		// Layout mode is fixed at construction: tablets stack panels inside a scroll view, other
		// screens add panels to this view directly.
		if(isTablet()){
			//Tablets get a scrollable container
			ScrollView sv = new ScrollView(context);
			LinearLayout.LayoutParams svLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			sv.setLayoutParams(svLayoutParams);
			
			LinearLayout layout = new LinearLayout(context);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			sv.addView(layout, layoutParams);
			layout.setOrientation(VERTICAL);
			
			// setOverScrollMode is reached through reflection; failures are ignored and the
			// default glow stays.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				//Remove the dim overscroll glow
				try {
					Method hideScroller = ScrollView.class.getMethod("setOverScrollMode", new Class[] { int.class });
	
					if (hideScroller != null)
						hideScroller.invoke(sv, ScrollView.OVER_SCROLL_NEVER);//2
				} catch (Exception e) {
	
				}
			}
			
			mLayout = layout;
		
			addView(sv);
		} else {
			setOrientation(VERTICAL);
			mLayout = this;
		}
		
	}
	
	/**
	 * The title keys the panel map and is the header tag; an empty title makes its header ignore
	 * clicks.
	 */
	public void addPanel(String title, GridView panelContent){
		
		/*
		 * Just to keep track of the last panel, we'll get rid of the separator for best UI
		 */
		mLastPanelTitle = title;
		
		/*
		 * Outer layout container
		 */
		RelativeLayout itemLayout = getItem(title);
		
		/*
		 * Pane item from acc  layout
		 */
		View paneItem = getGroupView(title, itemLayout);
		
		mLayout.addView(itemLayout);
		
		/*
		 * Set the id to our grid view
		 */
        panelContent.setId(GRID_ID);
		
        RelativeLayout.LayoutParams gridLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The header id comes from mCounter, so BELOW places the grid and shadow under this
        // panel's own header.
        gridLayoutParams.addRule(RelativeLayout.BELOW, paneItem.getId());
        
        // 10dp in pixels, e.g. density 1.5 gives 15 px.
        int shadowHeight = Math.round(10 * mContext.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams shadowLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, shadowHeight);
        shadowLayoutParams.addRule(RelativeLayout.BELOW, paneItem.getId());
        
        // The header is added first; grid and shadow are positioned against its id.
        itemLayout.addView(paneItem);
		itemLayout.addView(panelContent, gridLayoutParams);
		itemLayout.addView(getShadow(), shadowLayoutParams);
        
		if(!isTablet()){
			/*
			 * For non tablet devices we add expandable accordion panels
			 */
			
			collapseItem(title);
			/*
			 * Set first item as already expanded
			 */
			if(!isFirstPanelAdded()){
				// Only the first panel after construction or clearPanels starts expanded; later
				// panels stay collapsed until clicked.
				mIsFirstPanelAdded = true;
				expandItem(title);
			}
		} else {
			/*
			 * For tablets we add each group under each other each with their respective title bar
			 */
			hideSeparator(title);
		}
	
	}
	
	/**
	 * Tablets hide the separator on every panel.
	 */
	private void hideSeparator(String title){
		RelativeLayout itemLayout = getItem(title);
		if(itemLayout != null){
			View spacer = itemLayout.findViewById(R.id.widget_accordion_group_separator);
			if(spacer != null){
				spacer.setVisibility(GONE);
			}
		}
	}
	
	private View getShadow(){
		View shadowView = new View(mContext);
		shadowView.setBackgroundResource(R.drawable.subscriptions_group_shadow_background);
		return shadowView;
	}
	
	public int getPanelCount(){
		return mViews.size();
	}
	
	/**
	 * Clears the map and views and re-arms first-panel expansion.
	 */
	public void clearPanels(){
		mViews.clear();
		mLayout.removeAllViews();
		mIsFirstPanelAdded = false;
	}
	
	private boolean isFirstPanelAdded(){
		return mIsFirstPanelAdded;
	}
	
	/**
	 * Hides the grid; the separator stays visible except on the last-added panel.
	 */
	private void collapseItem(String title){
		RelativeLayout itemLayout = getItem(title);
		
		if(itemLayout != null){
			
			View separator = itemLayout.findViewById(R.id.widget_accordion_group_separator);
			if(separator != null){
				/*
				 * Get rid of the last panel's separator
				 */
				if(mLastPanelTitle.equals(title)){
					separator.setVisibility(GONE);
				} else {
					separator.setVisibility(VISIBLE);
				}
			}
			
			GridView gridView = (GridView)itemLayout.findViewById(GRID_ID);
			if(gridView != null){
				gridView.setVisibility(GONE);
			}
		}
	}
	
	/**
	 * Shows the grid and hides the separator.
	 */
	private void expandItem(String title){
		RelativeLayout itemLayout = getItem(title);
		
		if(itemLayout != null){
			
			View separator = itemLayout.findViewById(R.id.widget_accordion_group_separator);
			if(separator != null){
				separator.setVisibility(GONE);
			}
			
			GridView gridView = (GridView)itemLayout.findViewById(GRID_ID);
			if(gridView != null){
				gridView.setVisibility(VISIBLE);
			}
		}
	}
	
	/**
	 * Expanded means the grid is VISIBLE; getItem adds an entry for an unknown title.
	 */
	private boolean isExpand(String title){
		boolean result = false;
		
		RelativeLayout itemLayout = getItem(title);
		if(itemLayout != null){			
			GridView gridView = (GridView)itemLayout.findViewById(GRID_ID);
			if(gridView != null && gridView.getVisibility() == VISIBLE){
				result = true;
			}
		}
		
		return result;
	}
	
	private void collapseAll(){
		Iterator<Entry<String, RelativeLayout>> it = mViews.entrySet().iterator();
		while(it.hasNext()){
			Entry<String, RelativeLayout> pair = it.next();
			String s = pair.getKey();
			// Null or empty titles are skipped.
			if(s != null && s.length() > 0){
				collapseItem(s);
			}
		}
	}
	
	/**
	 * An unknown title gets a new layout stored in the map, which also counts toward
	 * getPanelCount.
	 */
	private RelativeLayout getItem(String title){
		RelativeLayout result;
		
		if(mViews.containsKey(title)){
			result = mViews.get(title);
		} else {
			result = new RelativeLayout(mContext);
			
			// Weight 1.0 in the parent LinearLayout.
			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
			result.setLayoutParams(param);
			
			// 100dp minimum, e.g. 200 px at density 2.0.
			result.setMinimumHeight(Math.round(100 * mContext.getResources().getDisplayMetrics().density));
			
			mViews.put(title, result);
		}
		
		return result;
	}
	
	private View getGroupView(String title, RelativeLayout parent){
		/*
		 * Acc group layout, we need to add it inside our custom acc view, and 
		 * add the respective grid view under it to provide the grid Acc effect
		 */
    	
    	View groupItem = LayoutInflater.from(mContext).inflate(R.layout.widget_accordion_group, parent, false);
    	
    	if(groupItem != null){
    		TextView groupTitle = (TextView)groupItem.findViewById(R.id.widget_accordion_group_title);
    		if(groupTitle != null){
    			// Displayed uppercase in the default locale; the tag keeps the original title for
    			// map lookups.
    			groupTitle.setText(title.toUpperCase(Locale.getDefault()));
    		}
    	}
    	
    	//Store for reference
    	groupItem.setTag(title);
    	
    	//Listener
    	groupItem.setOnClickListener(mOnGroupClickListener);
    	
    	groupItem.setId(mCounter);
    	
		//Increment
    	mCounter += 1;
    	
    	return groupItem;
	}
	
	/**
	 * LARGE or XLARGE screen layouts count as tablet; any error means not a tablet.
	 */
	private boolean isTablet(){
		boolean result = false;
		if(mContext != null){
			try {
				// Compute screen size
				final int screenSize = mContext.getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK;
				final boolean xLarge = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
				final boolean large = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
				result = (xLarge || large);
			} catch (Exception exc) {

			}
		}
		return result;
	}
}
