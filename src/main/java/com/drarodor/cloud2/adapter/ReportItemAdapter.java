/*
 * Binds a list of microbiology result rows to a RecyclerView. onCreateViewHolder inflates the row
 * layout, its Holder finds the four text views once, and onBindViewHolder fills them from the item
 * at the given position. The list is held as given, so changes to it show only after the caller
 * notifies the adapter.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.GermReportDetailsItem;

import java.util.List;

/**
 * The rows of a microbiology report: germ, antibiotic, result and sensitivity.
 */
public class ReportItemAdapter extends RecyclerView.Adapter<ReportItemAdapter.Holder> {
    private final List<GermReportDetailsItem> items;
    private final LayoutInflater inflater;

    public ReportItemAdapter(List<GermReportDetailsItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.germ_report_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // All four texts are set on every bind, overwriting whatever a reused holder showed
        // before.
        GermReportDetailsItem item = items.get(position);
        holder.germName.setText(item.getGermName());
        holder.antiName.setText(item.getAntiName());
        holder.result.setText(item.getResult());
        holder.sensitivity.setText(item.getSensitivity());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A static holder that keeps the four views, so binding does no view lookups. The result text
     * goes into the view with id germ_result.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView germName, antiName, result, sensitivity;

        Holder(View view) {
            super(view);
            germName = (TextView) view.findViewById(R.id.germ_name);
            antiName = (TextView) view.findViewById(R.id.anti_name);
            result = (TextView) view.findViewById(R.id.germ_result);
            sensitivity = (TextView) view.findViewById(R.id.germ_sensitivity);
        }
    }
}
