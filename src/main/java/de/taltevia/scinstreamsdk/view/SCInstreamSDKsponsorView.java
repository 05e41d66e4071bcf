package de.taltevia.scinstreamsdk.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A View to display and position the sponsor text
 */
public class SCInstreamSDKsponsorView extends RelativeLayout{
	
	private View backgroundView;
	private TextView textView;

	/**
	 * @param context
	 */
	public SCInstreamSDKsponsorView(final Context context){
		super(context);

		// background
		backgroundView = new View(context);
		// Added before the text so the text draws on top of it.
		addView(backgroundView);
		
		// text view to display the sponsor link
		textView = new TextView(context);
		addView(textView);
		
		setVisibility(View.INVISIBLE);
		// Before the first layout the text has no size, so the background starts at 0 x 0.
		updateBackground();
	}

	/**
	 * Place the sponsor link to a given position.
	 *
	 * @param pos
	 * @param align
	 */
	public void placeTo(final String pos, final String align){
		RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
		RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams)backgroundView.getLayoutParams();

		// Pixel padding of 4 on every side except the edges the text is pinned to, so it sits
		// flush in that corner.
		int pT = 4, pB = 4, pL = 4, pR = 4;
		// Comparisons are case-sensitive: anything but "top" aligns bottom, anything but "left"
		// aligns right.
		if (pos.equals("top")){
			textParams.addRule(ALIGN_PARENT_TOP);
			backParams.addRule(ALIGN_PARENT_TOP);
			pT = 0;
		} else {
			textParams.addRule(ALIGN_PARENT_BOTTOM);
			backParams.addRule(ALIGN_PARENT_BOTTOM);
			pB = 0;
		}

		if (align.equals("left")){
			textParams.addRule(ALIGN_PARENT_LEFT);
			backParams.addRule(ALIGN_PARENT_LEFT);
			pL = 0;
		} else {
			textParams.addRule(ALIGN_PARENT_RIGHT);
			backParams.addRule(ALIGN_PARENT_RIGHT);
			pR = 0;
		}
		
		textView.setPadding(pL, pT, pR, pB);
		textView.setLayoutParams(textParams);
		backgroundView.setLayoutParams(backParams);
	}

	/**
	 * Resize the sponsor link if the size changed because the text has a new lenght.
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the background the same size as the text after each resize.
		updateBackground();
	}

	/**
	 * Resize the background according to the new text length.
	 */
	public void updateBackground(){
		// dimension of the textview have changed -> resize the background
		RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams)backgroundView.getLayoutParams();
		backgroundParams.height = textView.getHeight();
		backgroundParams.width = textView.getWidth();
		backgroundView.setLayoutParams(backgroundParams);
	}

	/**
	 * Get the text view.
	 *
	 * @return
	 */
	public TextView getTextView(){
		return textView;
	}

	/**
	 * Get the background view.
	 *
	 * @return
	 */
	public View getBackgroundView(){
		return backgroundView;
	}
}
