/*
 * Shows a flat list of locations backed either by geocoder Address results or by plain city names,
 * whichever setter ran last. Each setter replaces the data and refreshes the list, and with no
 * data the count is 0. Rows reuse a view holder, and binding picks what to show by each item's
 * runtime type.
 */
package com.calvezo.omniverse.livetv.adapter;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.R;

import java.util.List;

public class LocationAdapter extends BaseAdapter {

    static class LocationViewHolder {
        public TextView locationId;
        public TextView city;
        public TextView country;
    }
    
    /**
     * Holds either Address or String items, so one field carries both kinds of list and bindData
     * checks the type of each item.
     */
    private List<?> mData;
    private LayoutInflater mInflater;

    public LocationAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setAddressList(List<Address> addressList) {
        mData = addressList;
        notifyDataSetChanged();
    }

    public void setCitiesList(List<String> cities) {
        mData = cities;
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // Gives null before any list is set; an out-of-range position still throws from List.get.
        return mData == null ? null : mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder = null;
        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(R.layout.location_list_item, parent, false);

            holder = new LocationViewHolder();
            holder.locationId = (TextView) v.findViewById(R.id.location_list_item_id);
            holder.city = (TextView) v.findViewById(R.id.location_list_item_city);
            holder.country = (TextView) v.findViewById(R.id.location_list_item_country);

            v.setTag(holder);
        } else {
            holder = (LocationViewHolder) v.getTag();
        }

        bindData(holder, position);
        return v;
    }

    private void bindData(LocationViewHolder v, int position) {
        if (v.locationId != null) {
            // The row's position is written into its id view.
            v.locationId.setText(Integer.toString(position));
        }
        Object item = getItem(position);
        if (item != null) {
            // Address rows show locality and country. String rows show only the name, with the
            // country cleared and hidden so it takes no space.
            if (item instanceof Address) {
                Address adr = (Address) item;
                if (v.city != null) {
                    v.city.setText(adr.getLocality());
                }
                if (v.country != null) {
                    v.country.setText(adr.getCountryName());
                    v.country.setVisibility(View.VISIBLE);
                }
            } else if (item instanceof String) {
                String city = (String) item;
                if (v.city != null) {
                    v.city.setText(city);
                }
                if (v.country != null) {
                    v.country.setText("");
                    v.country.setVisibility(View.GONE);
                }
            }
        }
    }
}
