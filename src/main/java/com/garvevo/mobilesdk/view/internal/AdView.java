package com.garvevo.mobilesdk.view.internal;

import android.view.ViewGroup;

import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;

/**
 * This interface contains all the methods that a view must implement in order
 * to be used in the mobile SDK. The main view that contains the web view must
 * implements it in order to be able to render the advertisements.
 * 
 * <strong> This interface is an internal interface.</strong>
 */
public interface AdView {
	/**
	 * Returns true if this view is visible in the current activity.
	 * 
	 * @return true if current view is viewable, false otherwise.
	 */
	boolean isViewable();

	/**
	 * Method used to set whether current view is viewable or not.
	 */
	void setViewable(boolean viewable);

	/**
	 * Returns the the callback object that handles the redirects and download
	 * events. If not callback is set, null is returned.
	 * 
	 * @return the callback object set to handle the events (null if not
	 *         previously set).
	 */
	AdViewCallback getAdViewCallback();

	/**
	 * Sets the callback object used to handle the redirects and download
	 * events.
	 */
	void setAdViewCallback(AdViewCallback adViewCallback);

	/**
	 * Returns the AdStatus code of current view. The ad status code is used to
	 * determine if the ad load was successful or not.
	 * 
	 * @return the AdStatus giving information about the status of current view.
	 */
	AdStatus getAdStatus();

	/**
	 * Returns the number of seconds that should pass before the view calls the
	 * refresh method.
	 * 
	 * @return the number of seconds that can happen between two refresh
	 *         operations.
	 */
	Integer getRefreshInterval();

	/**
	 * Method used to notify the view that has been removed from the main
	 * container
	 */
	void onRemovedFromAdContainer();

	/**
	 * Method used to notify the view that the parent container has been
	 * changed, through which the gravity of current view can change.
	 * 
	 * @param left
	 *            the left position of the parent (in px)
	 * @param top
	 *            the top positon of the parent (in px)
	 * @param right
	 *            the right position of the parent (in px)
	 * @param bottom
	 *            the bottom position of the parent (in px)
	 */
	void onContainerPositionChanged(int left, int top, int right, int bottom);

	/**
	 * Method used to notify the current view that its parent change to accept
	 * the newly created parent.
	 */
	void onAddedToParent(ViewGroup parent);

	/**
	 * Loads new content into current view.
	 * 
	 * @param screenOrientation
	 *            the screen orientation (See Configuration.ORIENTATION_LANDSCAPE
	 *            and Configuration.ORIENTATION_PORTRAIT)
	 */
	void loadContent(int screenOrientation);

	/**
	 * Method used to start the refresh operation in current view.
	 * 
	 * @param config
	 *            the ad containing the required data
	 */
	void refresh(Ad config);

	/**
	 * Returns the {@link Ad} the creative is based on.
	 * 
	 * @return the {@link Ad} this view has been created with.
	 */
	Ad getMediationConfig();

	/**
	 * Returns true if current view can be stopped (there are no ad calls going
	 * on), false otherwise.
	 */
	boolean canStop();

	/**
	 * When set to false, no clicks can be performed by the html portion of the
	 * ads.
	 * 
	 * @param clickingEnabled
	 *            true if ads should be clickable, false otherwise.
	 */
	void setClickingEnabled(boolean clickingEnabled);

	/**
	 * Disables or enables the expanding behavior of the ad.
	 * 
	 * @param expandingEnabled
	 *            true to enable the resize/expand related properties, false
	 *            otherwise to disable them.
	 */
	void setExpandingEnabled(boolean expandingEnabled);

	/**
	 * Returns the animation behavior for current ad view, or null if no
	 * animation is enabled.
	 * 
	 * @return null if no animation style is set, otherwise the
	 *         {@link AdAnimation} of this view.
	 */
	AdAnimation getAdAnimation();
}
