/*
 * Keeps an ordered list of distinct subscriptions and totals their prices as one Money amount.
 * Adding skips entries already present by equals, and removal drops one match. getPrice sums in
 * the currency of the first entry.
 */
package com.calvezo.omniverse.livetv.api.model;

import com.calvezo.omniverse.livetv.api.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

public class Cart
{
	public Cart()
	{
	}
	
	public void reset()
	{
		mSubscriptions.clear();
	}
	
	public void addSubscription(Subscription subscription)
	{
		// A subscription equal to one already in the cart is skipped, so each is counted once in
		// the price.
		if(!mSubscriptions.contains(subscription))
		{
			mSubscriptions.add(subscription);
		}
	}

	public void removeSubscription(Subscription subscription)
	{
		if(mSubscriptions.contains(subscription))
		{
			mSubscriptions.remove(subscription);
		}
	}

	public boolean isSubscribed(Subscription subscription)
	{
		boolean isContained = (subscription != null && mSubscriptions.contains(subscription));	
		return isContained;
	}
	
	public boolean isEmpty()
	{
		return mSubscriptions.isEmpty();
	}
	
	public Money getPrice()
	{
		Money cartPrice = null;

		Subscription subscription = null;

		try
		{
			subscription = mSubscriptions.isEmpty() ? null : mSubscriptions.iterator().next();
		} catch(Exception ex)
		{
			Log.d("Cant get first value from cart!");
		}

		if(subscription == null)
		{
			Log.d("Cart price: return default price!");			
			// An empty cart is priced at zero US dollars.
			cartPrice = Money.of(CurrencyUnit.USD, 0.0);
		}
		else
		{
			// The total starts at zero in the first entry's currency. Any entry priced in another
			// currency makes plus throw, so it is logged and left out of the total.
			cartPrice = Money.zero(subscription.getPrice().getCurrencyUnit());
			
			for(Iterator<Subscription> iterator = mSubscriptions.iterator(); iterator.hasNext();)
			{
				subscription = iterator.next();
				if(subscription != null)
				{
					try
					{
						cartPrice = cartPrice.plus(subscription.getPrice());
					} catch(Exception ex)
					{
						Log.d("Cart get price: " + ex.getMessage());					
					}					
				}
			}
		}

		return cartPrice;
	}
	
	public String toString()
	{
		return mSubscriptions.toString();
	}

	private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();
}
