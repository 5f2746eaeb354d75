package com.drarodor.cloud2.adapter;

import android.content.Context;

/**
 * The imaging (or pathology) reports grouped by date, as kept in JsonCache under "pacsList"; the
 * rows are drawn as the lab list draws them.
 */
public class InspectListAdapter extends CheckListAdapter {

    public InspectListAdapter(Context context) {
        super(context, "pacsList");
    }
}
