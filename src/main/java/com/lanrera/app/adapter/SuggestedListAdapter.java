/*
 * Shows a list of suggestion strings, one text view per row, inflated from the caller's layout
 * resource. Each bind gives the row's text view the shared click listener and its position as tag,
 * so the clicked view's tag is the index into the list, e.g. 0 for the first suggestion.
 */
package com.lanrera.app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanrera.app.R;
import com.lanrera.app.widget.CustomTextView;

import java.util.ArrayList;

public class SuggestedListAdapter extends ArrayAdapter<String> {
    /**
     * The caller's list is used directly and must be non-null, since getCount reads its size
     * without a check.
     */
    private ArrayList<String> suggestions;
    private Context mContext;
    private LayoutInflater inflater;
    private int resourceId;
    private View.OnClickListener onClickListener;
    private DisplayMetrics displayMetrics;

    public SuggestedListAdapter(Context mContext, int resourceId, ArrayList<String> arrayList, View.OnClickListener onClickListener) {
        super(mContext, resourceId);
        this.mContext = mContext;
        this.resourceId = resourceId;
        this.suggestions = arrayList;
        inflater = LayoutInflater.from(mContext);
        this.onClickListener = onClickListener;


    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        // Gives null for an empty list; positions past the end of a non-empty list still throw.
        return (suggestions.size() != 0) ? suggestions.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row has its text view looked up once; recycled rows take the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            initViews(viewHolder, convertView, position);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener and the position tag are reapplied on every bind because a recycled view
        // may now stand for a different suggestion.
        viewHolder.suggestion.setOnClickListener(onClickListener);
        setTag(viewHolder, position);
        setValues(viewHolder, getItem(position));
        return convertView;
    }


    private void setValues(ViewHolder viewHolder, String address) {
        // A null entry leaves the recycled row showing its previous suggestion.
        if (address != null) {
            viewHolder.suggestion.setText(address);
        }
    }


    private void setTag(ViewHolder viewHolder, int position) {
        viewHolder.suggestion.setTag(position);

    }

    /**
     * The layout must contain suggestionListIem, or the holder's view is null and the next bind
     * throws.
     */
    private void initViews(ViewHolder viewHolder, View convertView, int position) {
        viewHolder.suggestion = (CustomTextView) convertView.findViewById(R.id.suggestionListIem);
        convertView.setTag(viewHolder);
    }


    /**
     * Caches the single text view of a suggestion row.
     */
    static class ViewHolder {
        private CustomTextView suggestion;
    }


}
