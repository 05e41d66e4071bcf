package de.taltevia.scinstreamsdk.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A View to display and position the countdown
 */
public class SCInstreamSDKcountdownView extends RelativeLayout{
	
	/**
	 * Percentage of the text width covered by the progress bar; 0 or less hides the bar.
	 */
	private int progress = 0;
	
	private View backgroundView, progressView;
	private TextView textView;

	/**
	 * @param context
	 */
	public SCInstreamSDKcountdownView(final Context context) {
		super(context);

		// background
		backgroundView = new View(context);
		// Child order sets drawing order: background first, progress bar over it, text on top.
		addView(backgroundView);
		
		// progress
		progressView = new View(context);
		progressView.setVisibility(View.INVISIBLE);
		addView(progressView);

		// text view to display the countdown
		textView = new TextView(context);
		addView(textView);
		
		// Before the first layout the text has no size, so the background and bar start at 0 x 0
		// here.
		this.setVisibility(View.INVISIBLE);
		updateBackground();
		updateProgress();
	}
	
	/**
	 * Place the countdown to a given position.
	 *
	 * @param pos
	 */
	public void placeTo(final String pos){
		RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)textView.getLayoutParams();
		RelativeLayout.LayoutParams proParams = (RelativeLayout.LayoutParams)progressView.getLayoutParams();
		RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams)backgroundView.getLayoutParams();

		// The comparison is case-sensitive; any value other than "top" aligns to the bottom, and a
		// null pos throws.
		if (pos.equals("top")){
			textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			proParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			proParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			backParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		
		textView.setLayoutParams(textParams);
		progressView.setLayoutParams(proParams);
		backgroundView.setLayoutParams(backParams);
	}

	/**
	 * Resize the countdown if the size changed because the text has a new lenght.
	 */
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The text is stretched to the container's new width, then the background and bar are
		// sized from the text.
		textView.setWidth(w);
		updateBackground();
		updateProgress();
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
	 * If there is a progressbar (skippable ad) -> update it.
	 */
	private void updateProgress(){
		RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams)progressView.getLayoutParams();
		// Example: a text 200 px wide at progress 35 gives a bar 70 px wide (200 / 100 * 35).
		// Values above 100 give a bar wider than the text.
		if (this.progress > 0){
			progressParams.width = (int)Math.round( ((double)textView.getWidth() / 100) * this.progress);
			progressView.setVisibility(View.VISIBLE);
		} else {
			progressView.setVisibility(View.INVISIBLE);
		}
		// The height follows the text even while the bar is hidden.
		progressParams.height = textView.getHeight();
		progressView.setLayoutParams(progressParams);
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

	/**
	 * Get the progressbar view.
	 *
	 * @return
	 */
	public View getProgressView(){
		return progressView;
	}

	/**
	 * Set the progress of the progressbar.
	 *
	 * @param progress
	 */
	public void setProgress(final int progress) {
		this.progress = progress;
		updateProgress();
	}

}
