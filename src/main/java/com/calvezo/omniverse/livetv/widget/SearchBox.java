/*
 * A search bar that inflates a layout with a text field, an indicator icon and a clear button, and
 * reports events to one OnSearchListener. Every text change passes the field's text to onSearch.
 * The clear button empties the field, or asks the listener to close when the field is already
 * empty. Pressing delete on an empty field also closes. showKeyboard and hideKeyboard open and
 * close the soft keyboard for the field through InputMethodManager.
 */
package com.calvezo.omniverse.livetv.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calvezo.omniverse.livetv.R;

/**
 * Customized SearchBox Widget
 */
public class SearchBox extends FrameLayout {
    private Context mContext;
    private LayoutInflater mInflater;
    private FrameLayout mBarView;
    private EditText mEditText;
    private ImageView mIndicator;
    private ImageButton mClearBtn;
    /**
     * Only one listener is held and a new one replaces the old; with none set, text changes and
     * close requests are dropped.
     */
    private OnSearchListener mOnSearchListener;

    public interface OnSearchListener {
        public void onSearch(CharSequence s);
        public void onCloseSearch();
    }

    public SearchBox(Context context) {
        super(context);
        initSearchBox(context);

    }

    public SearchBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSearchBox(context);
    }

    private void initSearchBox(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root parameters are ignored and addView gives
        // the bar FrameLayout's default parameters.
        mBarView = (FrameLayout) mInflater.inflate(R.layout.widget_searchbox, null);
        addView(mBarView);
        mEditText = (EditText) mBarView.findViewById(R.id.widget_searchbox_input);
        mIndicator = (ImageView) mBarView.findViewById(R.id.widget_searchbox_indicator);
        mClearBtn = (ImageButton) mBarView.findViewById(R.id.widget_searchbox_clear);

        setDefaultValues();
    }

    private void setDefaultValues() {
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setTitle(mContext.getString(R.string.widget_search_hint));

        if (mIndicator != null) {
            // ImageView's int alpha runs from 0 to 255, so 100 is about 40 percent opaque and 200
            // about 78 percent.
            mIndicator.setAlpha(100);
        }

        if (mClearBtn != null) {
            mClearBtn.setAlpha(200);
            mClearBtn.setOnClickListener(mOnClearListener);
        }

        if (mEditText != null) {
            mEditText.addTextChangedListener(mTextWatcher);
            mEditText.setOnKeyListener(mOnKeyListener);
        }
    }

    public void showKeyboard() {
        if (mEditText != null) {
            // Focus is requested first because the input method shows the keyboard only for the
            // focused view.
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, 0);
        }
    }

    public void hideKeyboard() {
        if (mEditText != null) {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private View.OnClickListener mOnClearListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            clearOrClose();
        }
    };

    private void clearOrClose() {
        // Pressing the button twice therefore closes the search: the first press clears the text
        // and the second, on an empty field, calls close.
        if (mEditText.getText().toString().equals("")) {
            close();
        } else {
            clear();
        }
    }

    private OnKeyListener mOnKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            boolean isHandled = false;

            // Only the key-down of delete on an empty field is consumed; every other key, and
            // deletes while text remains, return false so the EditText edits as usual.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_DEL
                    && mEditText.getText().toString().equals("")) {
                close();
                isHandled = true;
            }

            return isHandled;
        }
    };

    public void clear() {
        // Setting empty text triggers the TextWatcher, so the listener also gets onSearch with an
        // empty sequence.
        mEditText.setText("");
    }

    public void close() {
        if (mOnSearchListener != null) {
            mOnSearchListener.onCloseSearch();
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Called after each edit, with s holding the field's text after the change rather than
            // only the changed part.
            if (mOnSearchListener != null) {
                mOnSearchListener.onSearch(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    public void setTitle(CharSequence title) {
        if (mEditText != null) {
            // This sets only the hint, which shows while the field is empty, not the text itself.
            mEditText.setHint(title);
        }
    }

    public void setTitle(int resid) {
        if (mEditText != null) {
            mEditText.setHint(resid);
        }
    }

    public void onSearch(CharSequence s) {

    }

    public void onCloseSearch() {

    }

    public void setOnSearchListener(OnSearchListener listener) {
        // Passing null stops all search and close callbacks.
        mOnSearchListener = listener;
    }

}
