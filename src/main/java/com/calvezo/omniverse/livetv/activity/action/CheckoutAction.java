/*
 * Action-bar entry that checks out the shopping cart held by the API singleton, handing the work
 * to a SubscriptionsHelper.
 */
package com.calvezo.omniverse.livetv.activity.action;

import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.helper.SubscriptionsHelper;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.Cart;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.widget.ActionBar;

/**
 * Checks out the current cart.
 * 
 */
public class CheckoutAction extends ActionBar.AbstractAction {
    
    private SubscriptionsHelper mHelper;


    public CheckoutAction(String title) {
        super(title, R.drawable.actionbar_checkout);
    }

    
    /**
     * Must be called before the action is used; until then performAction does nothing.
     */
    public void setHelper(SubscriptionsHelper helper) {
        mHelper = helper;
    }
    
    
    @Override
    public void performAction(View view)  {
        if (mHelper == null)
            return;
        Cart cart = API.getInstance().getCart();
        // An empty cart shows the empty-cart message instead of starting checkout.
        if (cart.isEmpty()) {
            Log.d("Subscription: cart is empty!");
            mHelper.showEmptyCart();
        } else {
            Log.d("Subscription: checkout");
            mHelper.checkout();
        }
    }
    
    
}
