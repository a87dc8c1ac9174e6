/*
 * Supplies place suggestions to an autocomplete text field through its Filter. performFiltering
 * runs on the filter's worker thread and calls getAutocomplete, which blocks on the Places query
 * and copies the predictions into a list before releasing the buffer. publishResults, on the main
 * thread, swaps mResultList as a whole and notifies the view. getCount, getItem and getView read
 * only that list, so the ArrayAdapter's own item storage is bypassed. Choosing a row writes the
 * prediction's full, unstyled text into the field through convertResultToString.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Place suggestions for an AutoCompleteTextView, fetched from the Places Geo Data API for the typed
 * text within the given bounds. Each row shows the place's name, with its address below.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";
    /**
     * One span instance shared by every row; the predictions apply it to the parts of their text
     * that match the typed query.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    /**
     * Replaced as a whole on the main thread when a query's results are published.
     */
    private ArrayList<AutocompletePrediction> mResultList = new ArrayList<>();
    /**
     * Fixed at construction; every query uses the same client, bounds and filter.
     */
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    /**
     * filter may be null, which asks for places of every type.
     */
    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds,
                                    AutocompleteFilter filter) {
        // simple_list_item_2 gives each row the two text views text1 and text2 that getView fills.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        // Zero until a query publishes results, and again after an empty or failed one.
        return mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        // position must be below getCount(); both read the same list, which changes only on the
        // main thread, so they stay in step.
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super inflates or reuses a row and sets text1 from the item's toString; both text views
        // are then overwritten from the prediction.
        View row = super.getView(position, convertView, parent);
        AutocompletePrediction item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getPrimaryText(STYLE_BOLD));
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getSecondaryText(STYLE_BOLD));
        return row;
    }

    @Override
    public Filter getFilter() {
        // Each call makes a new Filter, but every one of them writes the same mResultList.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Runs on the filter's worker thread, so the blocking query is allowed here.
                ArrayList<AutocompletePrediction> predictions = getAutocomplete(constraint);
                // A null list leaves values null and count 0, which publishResults treats as no
                // results.
                if (predictions != null) {
                    results.values = predictions;
                    results.count = predictions.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With zero predictions the list becomes empty and the data is invalidated rather
                // than changed, so the dropdown drops its rows.
                if (results != null && results.count > 0) {
                    mResultList = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    mResultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Null style means the text comes back without any matching spans.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                }
                // Values that are not predictions fall back to Filter's default conversion.
                return super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * The predictions for the text, copied out of the released buffer; null when there is no text,
     * the client is not connected or the query fails.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        // A null constraint arrives when the field is cleared; no query is made without a
        // connected client either.
        if (constraint == null || !mGoogleApiClient.isConnected()) {
            return null;
        }
        // await blocks the calling thread for up to 60 seconds, so this must run off the main
        // thread; performFiltering is its only caller.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter)
                .await(60, TimeUnit.SECONDS);
        // A failed status still releases the buffer before returning null.
        if (!buffer.getStatus().isSuccess()) {
            Log.e(TAG, "Autocomplete query failed: " + buffer.getStatus());
            buffer.release();
            return null;
        }
        // Sized to the buffer's count so the list never grows while copying.
        ArrayList<AutocompletePrediction> predictions = new ArrayList<>(buffer.getCount());
        for (AutocompletePrediction prediction : buffer) {
            predictions.add(prediction);
        }
        // Released only after every prediction has been added to the list.
        buffer.release();
        return predictions;
    }
}
