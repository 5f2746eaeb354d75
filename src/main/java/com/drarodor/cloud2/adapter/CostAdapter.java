/*
 * Shows CostBean items one row each, reusing a recycled view when one is given. Each bind sets the
 * item name, the amount formatted by StringUtils.formatPrice, and whether the detail marker is
 * visible.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.CostBean;
import com.drarodor.cloud2.common.StringUtils;

import java.util.List;

/**
 * The cost items of a settlement: name and amount; an item with a nested cost list shows that it
 * opens a detail.
 */
public class CostAdapter extends BaseAdapter {
    private final Context context;
    private final List<CostBean> costList;

    public CostAdapter(Context context, List<CostBean> costList) {
        this.context = context;
        this.costList = costList;
    }

    @Override
    public int getCount() {
        return costList.size();
    }

    @Override
    public Object getItem(int position) {
        return costList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cost, parent, false);
        }
        CostBean cost = costList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_cost_name)).setText(cost.getSubCostTypeName());
        ((TextView) convertView.findViewById(R.id.tv_cost_price)).setText(StringUtils.formatPrice(cost.getSubCost()));
        // listObject is "" for an item without a nested list, so StringUtils.isEmpty hides the
        // marker for it and shows the marker when the item's JSON is present. The visibility is
        // set on every bind so that a recycled row does not keep the previous item's state.
        convertView.findViewById(R.id.tv_cost_more).setVisibility(
                StringUtils.isEmpty(cost.getListObject()) ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
