/*
 * Feeds a list view with subscription rows, each showing title, price with currency symbol,
 * billing period, a subscribed badge and a buy button whose look follows an integer selector state
 * kept on each Subscription. The constructor first seeds that state from the API singleton.
 * getView then reuses rows through a view holder, and bindData writes each row's position into a
 * text field. A buy tap reads that position back to find its subscription and hands it, with this
 * adapter, to the SubscriptionsActivity helper.
 */
package com.calvezo.omniverse.livetv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.SubscriptionsActivity;
import com.calvezo.omniverse.livetv.activity.helper.SubscriptionsHelper;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.Subscription;
import com.calvezo.omniverse.livetv.api.util.Log;

import java.util.List;

import org.joda.money.Money;

public class SubscriptionAdapter extends BaseAdapter
{
    /**
     * Child views are found once at inflation and kept as the row's tag, so a recycled row skips
     * findViewById. Any field is null when the layout lacks that id, which is why bindData checks
     * each one.
     */
    static class SubscriptionViewHolder
    {
        TextView position;
        TextView id;
        LinearLayout layout;
        TextView title;
        TextView currency;
        TextView price;
        TextView period;
        TextView subscribed;
        Button buy;
    }
    
    private List<Subscription> mData;
    private LayoutInflater mInflater;

    public SubscriptionAdapter(Context context, List<Subscription> data)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This runs before mData is assigned and iterates data directly, so data must be non-null
        // here, even though getItem and getCount tolerate a null mData.
        prepareSubscriptionState(data);
        mData = data;
    }
    
    /**
     * Sets state 4 when the user already holds the subscription, else 2 when it is in the cart,
     * and otherwise leaves the state as it is. The subscribed check comes first, so a subscription
     * that is both held and in the cart gets 4. Null entries are skipped.
     */
    private void prepareSubscriptionState(List<Subscription> data)
    {
        API api = API.getInstance();
        for (Subscription sub: data)
        {
            if (sub != null)
            {
                if (api.isUserSubscribed(sub.getId()))
                {
                    sub.setSelectorState(4);                    
                }
                else if (api.isSubscritionInCart(sub))
                {
                    sub.setSelectorState(2);
                }
            }
        }
    }
    
    public List<Subscription> getData()
    {
        return mData;
    }

    @Override
    public Object getItem(int position)
    {
        // Only a null list returns null; an out-of-range position still throws from List.get.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public int getCount()
    {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SubscriptionViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.subscriptions_item, parent, false);
            
            holder = new SubscriptionViewHolder();
            holder.position = (TextView) convertView.findViewById(R.id.subscriptions_item_position);
            holder.id = (TextView) convertView.findViewById(R.id.subscriptions_item_id);
            holder.layout = (LinearLayout) convertView;            
            holder.title = (TextView) convertView.findViewById(R.id.subscriptions_item_title);
            holder.currency = (TextView) convertView.findViewById(R.id.subscriptions_item_currency);
            holder.price = (TextView) convertView.findViewById(R.id.subscriptions_item_price);
            holder.period = (TextView) convertView.findViewById(R.id.subscriptions_item_period);
            holder.subscribed = (TextView) convertView.findViewById(R.id.subscriptions_item_subscribed);
            holder.buy = (Button) convertView.findViewById(R.id.subscriptions_item_buy);
            // The listener is attached once per inflated row, not per bind, so it cannot capture a
            // position and must recover the current one from the row at click time.
            if (holder.buy != null)
            {
                holder.buy.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The button's grandparent must be the row LinearLayout holding the
                        // position text; any other shape fails the cast inside
                        // getSubscriptionByLayout, and the tap is ignored.
                        Subscription subscription = getSubscriptionByLayout((View)v.getParent().getParent());
                        if (subscription != null)
                        {
                            onBuyButtonClick(subscription);
                        }
                    }
                });
            }
            
            convertView.setTag(holder);
        } else {
            holder = (SubscriptionViewHolder) convertView.getTag();
        }
        
        bindData(holder, position);
        return convertView;
    }
    
    /**
     * This reverses bindData by parsing the position text written into the row. A wrong view type,
     * a missing view or non-numeric text is caught and logged and leaves -1, so null is returned
     * and no purchase action runs.
     */
    private Subscription getSubscriptionByLayout(View v)
    {
        int item = -1;
        
        try
        {
            LinearLayout row = (LinearLayout) v;
            TextView positionText = (TextView) row.findViewById(R.id.subscriptions_item_position);
            item = Integer.parseInt(positionText.getText().toString());
        }
        catch (Exception ex)
        {
            Log.d("SubscriptionPacksAdapter: Cant get subscription from layout");
        }
        
        if (item >= 0)
        {
            Subscription subscription = (Subscription) getItem(item);
            if (subscription != null)
            {
                return subscription;
            }
        }
        
        return null;
    }
    
    private void onBuyButtonClick(Subscription subscription)
    {
        if (subscription != null)
        {
            // If the activity singleton or its helper is null, the tap is dropped silently.
            SubscriptionsActivity activity = SubscriptionsActivity.getInstance();
            if (activity != null)
            {
                SubscriptionsHelper helper = activity.getSubscriptionsHelper();
                if (helper != null)
                {
                    helper.onSubscriptionItemClick(this, subscription);
                }
            }
        }
    }

    private void bindData(SubscriptionViewHolder v, int position)
    {
        Subscription subscription = (Subscription) getItem(position);
        // The price is dereferenced below without a check, so every subscription needs a non-null
        // Money.
        Money price = subscription.getPrice();
        
        // The buy listener parses this text back, so it must hold the adapter position, not the
        // subscription id.
        if (v.position!= null) v.position.setText(Integer.toString(position));
        if (v.id != null) v.id.setText(Integer.toString(subscription.getId()));
        if (v.title != null) v.title.setText(subscription.getTitle());
        if (v.currency != null) v.currency.setText(price.getCurrencyUnit().getSymbol());
        if (v.price != null) v.price.setText(price.getAmount().toPlainString());
        if (v.period != null)
        {
            // A non-empty period p is shown as "/p" after the price. Null or empty clears the
            // field, so a recycled row shows no stale period.
            String period = subscription.getExpirationPeriodString();
            if (period != null && period.length() > 0) {
                v.period.setText("/" + period);
            } else {
                v.period.setText("");
            }
        }
        
        if (v.buy != null) v.buy.setVisibility(View.GONE);
        
        if (v.subscribed != null)
        {
            v.subscribed.setVisibility(View.GONE);
            API api = API.getInstance();
            if (api.isUserSubscribed(subscription.getId()))
            {
                v.subscribed.setVisibility(View.VISIBLE);
            }
            else if (v.buy != null)
            {
                v.buy.setVisibility(View.VISIBLE);
            }
        }
        
        // This runs last and sets the button's visibility again from the selector state, whatever
        // the subscribed branch above chose.
        if (v.buy != null) {
            updateSelectorState(v.buy, subscription.getSelectorState());
        }
    }
    
    /**
     * State 4 hides the button; 1 shows the add label, 2 the remove label and 3 a grey processing
     * label, each with its own background. Any other value shows the button but keeps the text,
     * background and colour left from an earlier bind of the recycled row.
     */
    private void updateSelectorState(Button buy, int state)
    {
        if (state == 4)
        {
            buy.setVisibility(View.GONE);
        }
        else
        {
            buy.setVisibility(View.VISIBLE);
            
            if (state == 1)
            {
                buy.setText(R.string.subscriptions_item_add);
                buy.setBackgroundResource(R.drawable.subscription_buy_shop_background);
                buy.setTextColor(Color.WHITE);
            }
            else if (state == 2)
            {
                buy.setText(R.string.subscriptions_item_remove);
                buy.setBackgroundResource(R.drawable.subscription_buy_cart_background);
                buy.setTextColor(Color.WHITE);
            }
            else if (state == 3)
            {
                buy.setText(R.string.subscriptions_item_processing);
                buy.setBackgroundResource(R.drawable.subscription_buy_processing_background);
                buy.setTextColor(0xFF999999);
            }
        }
    }
}
