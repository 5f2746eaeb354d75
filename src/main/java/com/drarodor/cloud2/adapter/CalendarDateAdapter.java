/*
 * Binds calendar cells to grid views, one TextView per cell. Each bind sets the day number,
 * enables only cells that are not read-only, and marks a cell as selected when its yyyyMMdd date
 * is in the static selectedDates list. A tap toggles that date and redraws the grid, so the
 * selected look always comes from selectedDates.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.CalendarBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar popup's grid. Tapping a day that is not read-only adds it to, or removes it from,
 * selectedDates (yyyyMMdd), which the schedule screen reads when the choice is confirmed.
 */
public class CalendarDateAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares it and it outlives the adapter. Nothing in this class
     * clears it, so dates picked earlier still show as selected in a new adapter.
     */
    public static List<String> selectedDates = new ArrayList<String>();
    private final List<CalendarBean> days;
    private final Context context;

    public CalendarDateAdapter(List<CalendarBean> days, Context context) {
        this.days = days;
        this.context = context;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView dayText = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_calendar_day, parent, false));
        final CalendarBean day = days.get(position);
        dayText.setText(String.valueOf(day.getDay()));
        dayText.setEnabled(!day.isReadOnly());
        dayText.setSelected(selectedDates.contains(day.getDateStr()));
        // A read-only cell gets a null listener, which also drops any listener left on a recycled
        // view.
        dayText.setOnClickListener(day.isReadOnly() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the date was not in the list, so this one call both
                // unselects a date and detects a new pick. Tapping the same cell twice adds its
                // date, then removes it.
                if (!selectedDates.remove(day.getDateStr())) {
                    selectedDates.add(day.getDateStr());
                }
                notifyDataSetChanged();
            }
        });
        return dayText;
    }
}
