/*
 * Builds the subscriptions screen by grouping cached subscriptions by type into one grid panel
 * each inside an accordion, or by queuing an async fetch when nothing is cached; onSubscriptions
 * stores a fetched result and rebuilds. A click on an item checks login, locks the item in
 * selector state 3 and asks SubscriptionsLoader to add it to or remove it from the cart.
 * onComplete then sets the item's new state, refreshes the grids that hold it and updates the
 * checkout bar from the shared Cart total. The checkout button queues a checkout task, and
 * onCheckout opens the link that task returns in a browser.
 */
package com.calvezo.omniverse.livetv.activity.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.ScreenHelper;
import com.calvezo.omniverse.livetv.activity.SubscriptionsActivity;
import com.calvezo.omniverse.livetv.adapter.SubscriptionAdapter;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.Cart;
import com.calvezo.omniverse.livetv.api.model.Subscription;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.CheckoutCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.SubscriptionsCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;
import com.calvezo.omniverse.livetv.util.SubscriptionsLoader;
import com.calvezo.omniverse.livetv.widget.AccordionGridView;
import com.calvezo.omniverse.livetv.widget.BigGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.joda.money.Money;

/**
 * Acts as the loader's SubscriptionCartAction, so cart results come back to onComplete on this
 * object.
 */
public class SubscriptionsHelper implements SubscriptionsLoader.SubscriptionCartAction
{
    private SubscriptionsActivity mActivity;
    private Context mContext;
    private SubscriptionsLoader mLoader;
    private Cart mCart;
    /**
     * Holds one adapter per accordion panel and is rebuilt together with the panels; updateAdapter
     * walks it to redraw only the grids that hold a changed item.
     */
    private List<SubscriptionAdapter> mAdapters = new ArrayList<SubscriptionAdapter>();
    /**
     * These views are looked up once in the constructor, and most setters check them for null
     * before use.
     */
    private final TextView mLoadingText;
    private final AccordionGridView mAccordionGridView;
    private final RelativeLayout mCheckoutBar;
    private final TextView mPriceText;
    private final Button mCheckoutButton;
    
    public SubscriptionsHelper()
    {
        Log.d("Construct: SubscriptionsHelper()");
        // Takes the activity from its static instance, so the activity must exist and have its
        // layout set before this helper is built.
        mActivity = SubscriptionsActivity.getInstance();
        mContext = mActivity.getContext();
        mLoader = new SubscriptionsLoader(mContext, this);
        mCart = API.getInstance().getCart();
        mLoadingText = (TextView) mActivity.findViewById(R.id.subscriptions_loading_text);
        mAccordionGridView = (AccordionGridView) mActivity.findViewById(R.id.subscriptions_accordion);
        mCheckoutBar = (RelativeLayout) mActivity.findViewById(R.id.subscriptions_checkout_layout);
        mPriceText = (TextView) mActivity.findViewById(R.id.subscriptions_total_text);
        mCheckoutButton = (Button) mActivity.findViewById(R.id.subscriptions_checkout_button);
        // The listener is attached only when the layout has a checkout button.
        if (mCheckoutButton != null)
        {
            mCheckoutButton.setOnClickListener(mOnCheckoutClickListener);
        }
        // show runs last so that every view field is already assigned when it starts.
        show();
    }

    /**
     * Uses the application-wide cached subscriptions when present; a null cache queues a request
     * instead, and onSubscriptions calls show again after storing the result.
     */
    private void show()
    {
        Log.d("SubscriptionsHelper: show()");
        setMessage(R.string.loading_subscriptions);
        Vector<Subscription> subs = CalveZoTV.getInstance().getSubscriptions();
        if (subs == null) sendSubscriptionsRequest();
        else setupAccordion(subs);
    }
    
    /**
     * Clears the old panels and adapters first, so repeated calls don't stack duplicate panels.
     * For example, types A and B holding 3 and 0 items give only a panel for A.
     */
    private void setupAccordion(Vector<Subscription> subs)
    {
        if (subs == null) Log.d("No subscriptions found!");
        else
        {
            mAccordionGridView.clearPanels();
            mAdapters.clear();
            
            Vector<String> types = Subscription.getSubscriptionTypes(subs);
            if (types.isEmpty())
            {
                Log.d("Cannot determine subs types!");
                setMessage(R.string.subscriptions_empty);
            }
            else
            {
                Iterator<String> typesIterator = types.iterator();
                while (typesIterator.hasNext())
                {
                    final String type = typesIterator.next(); 
                    Vector<Subscription> subsList = Subscription.getSubscriptionByType(type, subs);
                    if (!subsList.isEmpty())
                    {
                        GridView grid = makeGridView();
                        SubscriptionAdapter adapter = new SubscriptionAdapter(mContext, subsList);
                        grid.setAdapter(adapter);
                        grid.setOnItemClickListener(mOnSubscriptionItemClickListener);
                        mAdapters.add(adapter);
                        mAccordionGridView.addPanel(type, grid);
                    }
                }
                // Only when at least one panel exists is the message hidden and the cart total
                // shown; otherwise the empty message stays.
                if (mAccordionGridView.getPanelCount() > 0)
                {
                    setMessage(0);
                    updateCart();
                }
                else setMessage(R.string.subscriptions_empty);
            }
        }
    }
    
    /**
     * Sizes are given in dp and converted to pixels, so at density 2.0 the spacing is 20 px and a
     * column is 500 px wide. Large screens get fixed-width columns and a 206 dp row height, while
     * other screens stretch the columns to fill the width.
     */
    private GridView makeGridView()
    {
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final int spacing = Math.round(10 * metrics.density);
        final int width = Math.round(250 * metrics.density);
        GridView grid;
        if (ScreenHelper.isLargeScreen())
        {
            final BigGridView view = new com.calvezo.omniverse.livetv.widget.BigGridView(mContext);
            grid = view;
            view.setColumnWidth(width);
            view.setStretchMode(GridView.NO_STRETCH);
            view.setNumColumns(GridView.AUTO_FIT);
            view.setRowHeight(Math.round(206 * metrics.density));
            view.setVerticalSpacing(spacing);
            view.setHorizontalSpacing(spacing);
            view.setPadding(spacing, spacing, spacing, spacing);
        }
        else
        {
            grid = new GridView(mContext);
            grid.setColumnWidth(width);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setNumColumns(GridView.AUTO_FIT);
            grid.setGravity(Gravity.CENTER);
            grid.setVerticalSpacing(spacing);
            grid.setHorizontalSpacing(spacing);
            grid.setVerticalFadingEdgeEnabled(true);
            grid.setCacheColorHint(0xFF999999);
            grid.setPadding(spacing, 0, spacing, 0);
            grid.setBackgroundColor(0xFFBBBBBB);
        }
        return grid;
    }

    /**
     * A positive resource id shows that text and hides the accordion, while 0 hides the text and
     * shows the accordion. Nothing changes when the text view is missing.
     */
    private void setMessage(int resid)
    {
        if (mLoadingText != null)
        {
            if (resid > 0)
            {
                mLoadingText.setText(resid);
                if (mAccordionGridView != null) mAccordionGridView.setVisibility(View.GONE);
                mLoadingText.setVisibility(View.VISIBLE);
            }
            else
            {
                mLoadingText.setVisibility(View.GONE);
                if (mAccordionGridView != null) mAccordionGridView.setVisibility(View.VISIBLE);
            }
        }                
    }
    
    /**
     * Switches the view to the loading text and then queues a subscriptions command with the
     * activity's task manager.
     */
    private void sendSubscriptionsRequest()
    {
        setMessage(R.string.loading_subscriptions);
        Task task = new Task(new SubscriptionsCommand());
        task.setMessage(mContext.getString(R.string.loading_subscriptions));
        mActivity.getAsyncTaskManager().setupTask(task);
    }
    
    private void sendCheckoutRequest()
    {
        Task task = new Task(new CheckoutCommand());
        task.setMessage(mContext.getString(R.string.loading_checkout));
        mActivity.getAsyncTaskManager().setupTask(task);
    }

    /**
     * Always queues a fresh request, even when subscriptions are cached, unlike show.
     */
    public void update()
    {
        Log.d("SubscriptionsHelper: update()");
        sendSubscriptionsRequest();
    }

    public void checkout()
    {
        sendCheckoutRequest();
    }
    
    /**
     * Hands the url to whatever app handles ACTION_VIEW for it.
     */
    public void toBrowser(String url)
    {
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(browserIntent);
    }
    
    public void showEmptyCart()
    {
        Toast.makeText(mContext, mContext.getString(R.string.subscriptions_cart_empty), Toast.LENGTH_LONG).show();
    }
    
    /**
     * A non-null result replaces the cached subscriptions, and show then builds the accordion from
     * that cache. A null result leaves the loading text in place, and exceptions from get are only
     * logged.
     */
    public void onSubscriptions(Task task)
    {
        Object result;
        try
        {
            result = task.get();
            if (result != null)
            {
                @SuppressWarnings("unchecked")
                final Vector<Subscription> sub = (Vector<Subscription>) result;
                CalveZoTV.getInstance().setSubscriptions(sub);
                show();
            }
        }
        catch (Exception e)
        {
            Log.d("onSubscriptions: " + e.getMessage());
        }
    }
    
    /**
     * Only a non-empty string result is opened in the browser; a null or empty result does
     * nothing.
     */
    public void onCheckout(Task task)
    {
        Object result;
        try
        {
            result = task.get();
            if (result != null)
            {
                final String link = (String) result;
                if (link.length() > 0) toBrowser(link);
            }
        }
        catch (Exception e)
        {
            Log.d("onCheckout: " + e.getMessage());
        }
    }
    
    /**
     * A user who is not logged in is sent away through toLogin before the adapter or the item is
     * looked at.
     */
    public void onSubscriptionItemClick(SubscriptionAdapter adapter, Subscription item)
    {
        // not logged now
        boolean isLoggedIn = API.getInstance().isLoggedIn();
        if (!isLoggedIn)
        {
            Log.d("SubscriptionClick: Click canceled, user not logged now!");
            toLogin();
        }
        else if (adapter == null || item == null) Log.d("SubscriptionClick: Get null object, exiting!");
        else
        {
            // validate state
            final int state = item.getSelectorState();
            // state was read before this call, so it still holds the pre-click value even though a
            // successful call has just set the item to 3.
            final boolean onClickEnabled = subscriptionClickPerformed(adapter, item);
            if (!onClickEnabled)
            {
                Log.d("Click canceled, subscription busy or buyed now!");
                // A rejected click on an item in state 4 shows the already-subscribed toast;
                // rejected items in any other state are ignored silently.
                if (state == 4)
                {
                    Toast.makeText(mContext, mContext.getString(R.string.subscriptions_subscribed), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // add/delete cart call
            Log.d("SubscriptionsHelper: SubscriptionClick => " + item);
            // A pre-click state of 1 adds the item to the cart, and 2 removes it.
            if (state == 1)
            {
                Log.d("Adding to cart...");
                mLoader.add(item);
            }
            else
            {
                Log.d("Remove from cart...");
                mLoader.remove(item);
            }
        }
    }
    
    /**
     * Clears the cached subscriptions so they are fetched again next time, and returns result code
     * 1 to the caller before finishing.
     */
    private void toLogin()
    {
        CalveZoTV.getInstance().setSubscriptions(null);
        mActivity.setResult(1);
        mActivity.finish();
    }
    
    /**
     * Only states 1 and 2 accept a click. The item moves to state 3 and the grid redraws, and
     * further clicks are rejected until onComplete sets the state back to 1 or 2.
     */
    private boolean subscriptionClickPerformed(SubscriptionAdapter adapter, Subscription item)
    {
        boolean performed = false;
        final int state = item.getSelectorState();
        // disables clicks on blocked states
        if ((state == 1) || (state == 2))
        {
            performed = true;
            item.setSelectorState(3);
            adapter.notifyDataSetChanged();
        }
        return performed; 
    }
    
    /**
     * On success, action 1 moves the item to state 2 and any other action moves it to 1. On
     * failure, action 1 restores 1 and any other action restores 2, which undoes the state 3 lock.
     * For example, a failed action-1 call returns the item to 1, refreshes the total, then shows
     * the error dialog.
     */
    @Override
    public void onComplete(boolean result, int action, Subscription subscription)
    {
        if (!result)
        {
            Log.d("API Cart error, disable change subscription state...");
            if (action == 1)
            {
                subscription.setSelectorState(1);
            }
            else subscription.setSelectorState(2);
        }
        // else call was performed
        else
        {
            if (action == 1)
            {
                subscription.setSelectorState(2);
            }
            else subscription.setSelectorState(1);
        }
        updateAdapter(subscription);
        updateCart();
        if (!result)
        {
            showErrorDialog();
        }
    }
    
    /**
     * A null subscription redraws every adapter; otherwise only the adapters whose data contains
     * it, as tested by List.contains with equals, are redrawn.
     */
    private void updateAdapter(Subscription subscription)
    {
        Iterator<SubscriptionAdapter> iterator = mAdapters.iterator();
        while (iterator.hasNext())
        {
            final SubscriptionAdapter adapter = iterator.next();
            if (adapter != null)
            {
                if (subscription == null) adapter.notifyDataSetChanged();
                else
                {
                    final List<Subscription> data = adapter.getData();
                    if (data != null && data.contains(subscription))
                    {   // update only adapters holding the changed object
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    
    /**
     * The bar shows only for a positive total, so a zero total hides the bar while the price text
     * is still written.
     */
    private void updateCart()
    {
        Money price = mCart.getPrice();
        Log.d("Cart price total: " + price);
        setCheckoutPrice(price);
        setCheckoutBarVisibility(price.isPositive());
    }
    
    private void setCheckoutBarVisibility(boolean visible)
    {
        if (mCheckoutBar != null)
        {
            mCheckoutBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * A negative total leaves the previous text in place. The text is the currency symbol followed
     * directly by the plain amount, so a 12.50 total reads as the symbol then 12.50, with no
     * space.
     */
    private void setCheckoutPrice(Money price)
    {
        if (mPriceText != null && price.isPositiveOrZero())
        {
            final String priceText = price.getCurrencyUnit().getSymbol() + price.getAmount().toPlainString();
            mPriceText.setText(priceText);
        }
    }
    
    private final View.OnClickListener mOnCheckoutClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            checkout();
        }
    };

	/**
	 * One listener serves every grid; the adapter is taken from the grid that was clicked, so the
	 * item is looked up in the right panel.
	 */
	private final AdapterView.OnItemClickListener mOnSubscriptionItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			final SubscriptionAdapter adapter = (SubscriptionAdapter) parent.getAdapter();
			if (adapter == null)
			{
				Log.d("Subscriptions click: adapter is null!");
			}
			else
			{
				final Subscription item = (Subscription) adapter.getItem(position);
				onSubscriptionItemClick(adapter, item);
			}
		}
	};
    
    /**
     * OK calls update to reload the subscriptions from the server, and Cancel only dismisses. Any
     * exception while building or showing the dialog is only logged.
     */
    private void showErrorDialog()
    {
        Log.d("SubscriptionHelper: showErrorDialog");
        try
        {
            new AlertDialog.Builder(mContext)
            .setTitle(R.string.activity_subscriptions)
            .setMessage(R.string.subscriptions_cart_error)
            .setPositiveButton(R.string.buttons_ok,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // reload subscriptions and cart price
                        update();
                    }
                }
            )
            .setNegativeButton(R.string.buttons_cancel, null)
            .show();
        }
        catch (Exception e)
        {
            Log.d("showErrorDialog: " + e.getMessage());
        }
    }
    
}
