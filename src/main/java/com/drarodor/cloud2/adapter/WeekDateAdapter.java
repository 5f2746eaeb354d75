/*
 * Shows a horizontal row of day cells built from ClinicSelectDateBean items and keeps the
 * selection on the beans themselves. A tap marks that bean as the only selected one, redraws every
 * cell so the blue background moves to it, and then passes the bean's full date to the listener.
 * resetSelection clears every flag the same way, so both paths redraw the whole list rather than
 * single cells.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.ClinicSelectDateBean;

import java.util.List;

/**
 * The week bar of the new clinic flow: one cell per day; tapping one selects it alone and tells
 * the listener its yyyyMMdd date.
 */
public class WeekDateAdapter extends RecyclerView.Adapter<WeekDateAdapter.DateHolder> {
    /**
     * Held as given, not copied, so selected flags set here are visible to whoever owns the list.
     */
    private final List<ClinicSelectDateBean> dates;
    private final Context context;
    /**
     * May stay null: taps still move the selection, they just report nothing.
     */
    private DateSelectListener listener;

    public interface DateSelectListener {
        void onDateSelected(String date);
    }

    public WeekDateAdapter(List<ClinicSelectDateBean> dates, Context context) {
        this.dates = dates;
        this.context = context;
    }

    public void setOnDateSelectListener(DateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * No day stays selected.
     */
    public void resetSelection() {
        for (ClinicSelectDateBean date : dates) {
            date.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public DateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new DateHolder(LayoutInflater.from(context).inflate(R.layout.item_week_date, parent, false));
    }

    @Override
    public void onBindViewHolder(DateHolder holder, int position) {
        final ClinicSelectDateBean date = dates.get(position);
        holder.weekText.setText(date.getWeek());
        holder.dateText.setText(date.getDate());
        // Set on every bind, since a recycled holder still carries the colour of the day it showed
        // before.
        holder.itemView.setBackgroundResource(date.isSelected() ? R.color.blue : R.color.white);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ClinicSelectDateBean other : dates) {
                    // Compared by identity, so only this bean ends up selected even if another
                    // holds equal dates.
                    other.setSelected(other == date);
                }
                // The whole list is redrawn because the cell that lost its selection can be
                // anywhere.
                notifyDataSetChanged();
                if (listener != null) {
                    // The full date is reported, while the cell itself shows getDate().
                    listener.onDateSelected(date.getCompletDate());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    static class DateHolder extends RecyclerView.ViewHolder {
        final TextView weekText;
        final TextView dateText;

        DateHolder(View itemView) {
            super(itemView);
            weekText = (TextView) itemView.findViewById(R.id.week_text);
            dateText = (TextView) itemView.findViewById(R.id.date_text);
        }
    }
}
