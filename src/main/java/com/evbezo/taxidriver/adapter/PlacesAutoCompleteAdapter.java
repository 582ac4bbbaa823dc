/*
 * Supplies autocomplete suggestions for a text field from the places service in GoogleAPI2, biased
 * to a fixed location. The filter fetches suggestions off the UI thread, and publishResults swaps
 * them into mResults. getCount and getItem read mResults instead of the ArrayAdapter's own list.
 */
package com.evbezo.taxidriver.adapter;

import android.content.Context;
import android.location.Location;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.evbezo.googleapi.GoogleAPI2;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests places for the typed text near the given location, from Google's places autocomplete.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> {
    private final Location mLocation;
    /**
     * Replaced as a whole on every successful filter, never changed in place.
     */
    private List<String> mResults = new ArrayList<String>();

    public PlacesAutoCompleteAdapter(Context context, int resource, Location location) {
        super(context, resource);
        mLocation = location;
    }

    @Override
    public int getCount() {
        // Uses this adapter's own list, so items added through ArrayAdapter's add methods are not
        // shown.
        return mResults.size();
    }

    @Override
    public String getItem(int index) {
        return mResults.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint or a failed request leaves count at 0, which publishResults
                // treats as no matches.
                if (constraint != null) {
                    List<String> places = new GoogleAPI2().autocomplete(constraint.toString(), null, mLocation);
                    if (places != null) {
                        results.values = places;
                        results.count = places.size();
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no results, mResults keeps the previous suggestions and the view is told
                // its data is invalid.
                if (results.count > 0) {
                    mResults = (List<String>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
