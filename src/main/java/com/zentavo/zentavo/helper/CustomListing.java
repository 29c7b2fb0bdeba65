/*
 * Shows a list of strings as stacked rows, inflating layout_custom_listing into this LinearLayout
 * and one layout_custom_listing_row per entry. setList stores the list and rebuilds the rows. The
 * container the rows go into is found in onFinishInflate, so setList needs that to have run.
 */
package com.zentavo.zentavo.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentavo.zentavo.R;

import java.util.ArrayList;

public class CustomListing extends LinearLayout {

    public LinearLayout list_content;
    public ViewGroup list_container;
    public TextView txtTitle;
    public Context mContext;
    ArrayList<String> list_data = null;

    public CustomListing(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomListing(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRating);
        int size = typedArray.getIndexCount();
        typedArray.recycle();
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_custom_listing, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        list_container = (ViewGroup)findViewById(R.id.layoutConatiner);
    }

    public void setList(ArrayList<String> list) {
        list_data = list;
        updateView();
    }

    public void updateView() {

        // Each call rebuilds from scratch, so repeated calls add no duplicate rows; an empty list
        // leaves the container empty, and list_data must not be null.
        list_container.removeAllViews();

        for (int i=0; i<list_data.size(); i++) {
            LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so addView gives each row the container's default layout
            // params instead of those on the row's root.
            View v = li.inflate(R.layout.layout_custom_listing_row , null);

            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            String val = list_data.get(i);
            txtTitle.setText(val);
            list_container.addView(v);
        }
    }

}
