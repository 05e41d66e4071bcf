/*
 * Custom action bar inflated from a layout. It has a home area with an optional action and back
 * indicator, an optional logo, and a separator shown when either of those is visible. It also has
 * a title or a view in its place, and a row of action buttons ending with an overflow menu button.
 * Each added action is kept as an Item with its button and its wanted visibility. Every change to
 * the actions, the button limit or the menu switch runs updateActions, which moves the visible
 * actions past the limit into the overflow and shows the menu button only when the overflow has
 * entries. The popup built by showMenu lists those overflowed actions and runs them through
 * startAction.
 */
package com.calvezo.omniverse.livetv.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.R;

import java.util.ArrayList;

/**
 * Action bar drawn by every screen: home logo or home action, title (or a view in its place),
 * action buttons, and an overflow menu for the visible actions beyond {@link #setMaxActionButtons(int)}.
 */
public class ActionBar extends RelativeLayout {
    private LayoutInflater mInflater;
    private View mHomeLayout;
    private ImageButton mHomeBtn;
    private View mBackIndicator;
    private ImageView mLogoView;
    private View mLogoSeparator;
    private TextView mTitleView;
    private FrameLayout mViewHolder;
    private LinearLayout mActionsView;
    private ImageButton mMenuBtn;
    private PopupWindow mPopup;
    /**
     * Kept in add order. The buttons sit in mActionsView at the same indexes, because each new
     * button is inserted just before the menu button.
     */
    private final ArrayList<Item> mItems = new ArrayList<Item>();
    /**
     * No limit by default, so nothing overflows until setMaxActionButtons is called.
     */
    private int mMaxActionButtons = Integer.MAX_VALUE;
    private boolean mEnabledMenu = true;

    public interface Action {
        public int getDrawable();
        public String getTitle();
        public void performAction(View view);
    }

    public static abstract class AbstractAction implements Action {
        private final String mTitle;
        private final int mDrawable;

        public AbstractAction(String title, int drawableRes) {
            mTitle = title;
            mDrawable = drawableRes;
        }

        @Override
        public int getDrawable() {
            return mDrawable;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }
    }

    public static class IntentAction extends AbstractAction {
        private final Context mContext;
        private final Intent mIntent;

        public IntentAction(Context context, Intent intent, String title, int drawableRes) {
            super(title, drawableRes);
            mContext = context;
            mIntent = intent;
        }

        @Override
        public void performAction(View view) {
            // A null intent makes the action do nothing.
            if (mIntent != null)
                mContext.startActivity(mIntent);
        }
    }

    /**
     * Abstract action that keeps the bar it belongs to, which subclasses get back through
     * getActionBar.
     */
    public static abstract class BarAction extends AbstractAction {
        private final ActionBar mActionBar;

        public BarAction(ActionBar bar, String title, int drawableRes) {
            super(title, drawableRes);
            mActionBar = bar;
        }

        public ActionBar getActionBar() {
            return mActionBar;
        }
    }

    /** An added action, its button and whether the caller wants it shown. */
    private static class Item {
        final Action action;
        final ImageButton button;
        boolean visible = true;
        /**
         * Null until the first updateActions, so that pass always sets the button visibility.
         * After that it records whether the button was last placed in the bar.
         */
        Boolean inBar;

        Item(Action action, ImageButton button) {
            this.action = action;
            this.button = button;
        }
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.widget_actionbar, this);
        mHomeLayout = findViewById(R.id.widget_actionbar_home_bg);
        mHomeBtn = (ImageButton) findViewById(R.id.widget_actionbar_home_btn);
        mBackIndicator = findViewById(R.id.widget_actionbar_home_is_back);
        mLogoView = (ImageView) findViewById(R.id.widget_actionbar_home_logo);
        mLogoSeparator = findViewById(R.id.widget_actionbar_logo_separator);
        mTitleView = (TextView) findViewById(R.id.widget_actionbar_title);
        mViewHolder = (FrameLayout) findViewById(R.id.widget_actionbar_view_holder);
        mActionsView = (LinearLayout) findViewById(R.id.widget_actionbar_actions);
        // Made and added before any action, so it stays the last child of mActionsView.
        mMenuBtn = newButton(R.drawable.actionbar_menu, context.getString(R.string.widget_actionbar_menu));
        mMenuBtn.setVisibility(View.GONE);
        mMenuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        mActionsView.addView(mMenuBtn);

        // The title attribute is optional; the TypedArray is recycled once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
        CharSequence title = a.getString(R.styleable.ActionBar_title);
        if (title != null)
            setTitle(title);
        a.recycle();
    }

    private ImageButton newButton(int drawableRes, String title) {
        // Inflated with the row as parent so it gets its layout params, but not attached; callers
        // add the button themselves.
        ImageButton btn = (ImageButton) mInflater.inflate(R.layout.widget_actionbar_item, mActionsView, false);
        btn.setImageResource(drawableRes);
        btn.setContentDescription(title);
        return btn;
    }

    public void setHomeLogo(int resId) {
        mLogoView.setImageResource(resId);
        mLogoView.setVisibility(View.VISIBLE);
        updateSeparator();
    }

    public void clearHomeLogo() {
        mLogoView.setVisibility(View.GONE);
        updateSeparator();
    }

    public void setHomeAction(final Action action) {
        mHomeBtn.setImageResource(action.getDrawable());
        mHomeBtn.setContentDescription(action.getTitle());
        mHomeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Setting a home action also shows the home area, which turns the separator on.
        mHomeLayout.setVisibility(View.VISIBLE);
        updateSeparator();
    }

    public void setDisplayHomeAsUpEnabled(boolean show) {
        mBackIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateSeparator() {
        boolean home = mHomeLayout.getVisibility() == View.VISIBLE || mLogoView.getVisibility() == View.VISIBLE;
        mLogoSeparator.setVisibility(home ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

    /** Shows the view (e.g. a search box) in place of the title. */
    public void setViewer(View view) {
        // Clears the holder first, so it has at most one view.
        mViewHolder.removeAllViews();
        mViewHolder.addView(view);
        mViewHolder.setVisibility(View.VISIBLE);
        mTitleView.setVisibility(View.GONE);
    }

    public void clearViewer() {
        mViewHolder.removeAllViews();
        mViewHolder.setVisibility(View.GONE);
        mTitleView.setVisibility(View.VISIBLE);
    }

    public void addAction(final Action action) {
        ImageButton btn = newButton(action.getDrawable(), action.getTitle());
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Index mItems.size() is just before the menu button. With two actions the buttons are at
        // 0 and 1 and the menu at 2, so a third goes to 2 and moves the menu to 3.
        mActionsView.addView(btn, mItems.size());
        mItems.add(new Item(action, btn));
        updateActions();
    }

    public void showAction(Action action) {
        setActionVisible(action, true);
    }

    public void hideAction(Action action) {
        setActionVisible(action, false);
    }

    private void setActionVisible(Action action, boolean visible) {
        // An action that was never added is ignored.
        Item item = find(action);
        if (item != null) {
            item.visible = visible;
            updateActions();
        }
    }

    private Item find(Action action) {
        // Actions are compared by identity and the first match wins, so an action added twice is
        // only found as its first entry.
        for (Item item : mItems)
            if (item.action == action)
                return item;
        return null;
    }

    /** Beyond this many visible actions the rest go to the overflow menu. */
    public void setMaxActionButtons(int max) {
        mMaxActionButtons = max;
        updateActions();
    }

    /** With the menu disabled every visible action gets a button. */
    public void setEnabledMenu(boolean enabled) {
        mEnabledMenu = enabled;
        updateActions();
    }

    private ArrayList<Item> getMenuItems() {
        ArrayList<Item> menu = new ArrayList<Item>();
        // With the menu off the overflow is empty, so every visible action keeps its button.
        if (!mEnabledMenu)
            return menu;
        int shown = 0;
        for (Item item : mItems)
            if (item.visible && shown++ >= mMaxActionButtons)
                menu.add(item);
        return menu;
    }

    // a button's visibility is only set when its place changes, so an action may hide its own button meanwhile
    private void updateActions() {
        ArrayList<Item> menu = getMenuItems();
        for (Item item : mItems) {
            // Boxed so it can be compared with the nullable last placement.
            Boolean inBar = item.visible && !menu.contains(item);
            if (!inBar.equals(item.inBar))
                item.button.setVisibility(inBar ? View.VISIBLE : View.GONE);
            item.inBar = inBar;
        }
        // The menu button appears only when something overflowed.
        mMenuBtn.setVisibility(menu.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Opens (or closes) the popup with the visible actions that have no button. */
    public void showMenu() {
        // A second press while the popup is open closes it.
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
            return;
        }
        ArrayList<Item> menu = getMenuItems();
        if (menu.isEmpty())
            return;
        LinearLayout list = (LinearLayout) mInflater.inflate(R.layout.widget_quickpopupmenu, null);
        // Focusable, so the popup takes key input and the back key closes it.
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final Item item : menu) {
            View row = mInflater.inflate(R.layout.widget_quickpopupmenu_item, list, false);
            ((ImageView) row.findViewById(R.id.widget_quickpopupmenu_btn_icon)).setImageResource(item.action.getDrawable());
            ((TextView) row.findViewById(R.id.widget_quickpopupmenu_btn_title)).setText(item.action.getTitle());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the action runs.
                    popup.dismiss();
                    startAction(item.action);
                }
            });
            list.addView(row);
        }
        // A background is set so that touches outside the popup can dismiss it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(mMenuBtn);
        mPopup = popup;
    }

    /** Performs the action as if its button was pressed; the action gets its ImageButton. */
    public void startAction(Action action) {
        Item item = find(action);
        // An action not added here gets a null view, so performAction must accept null.
        action.performAction(item != null ? item.button : null);
    }
}
