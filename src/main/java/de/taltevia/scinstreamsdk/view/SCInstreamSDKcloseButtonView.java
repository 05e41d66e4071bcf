package de.taltevia.scinstreamsdk.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A View to display and position the close button
 */
public class SCInstreamSDKcloseButtonView extends ImageView {

	/**
	 * @param context
	 */
	public SCInstreamSDKcloseButtonView(final Context context){
		super(context);
		// Stays hidden until the caller makes it visible.
		this.setClickable(true);
		this.setImageResource(android.R.drawable.ic_notification_clear_all);
		this.setVisibility(View.GONE);
	}

	/**
	 * Place the close button to a given position.
	 *
	 * @param x
	 * @param y
	 */
	public void placeTo(final int x, final int y){
		// Margins only take effect inside a RelativeLayout; x and y are pixel offsets from the
		// parent's top-left corner, and each call replaces the earlier params.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = x;
		params.topMargin = y;
		this.setLayoutParams(params);
		this.invalidate();
	}
}
