/*
 * Draws the schedule as one category row per ScheduleInfoExpand and fills the row's scheme_layout
 * with a newly inflated view for each scheme on every bind. A scheme row shows the doctor, the
 * date with its weekday and half-day, the registration fee and the numbers left. Only a scheme
 * with remainNum above zero gets a click listener. Choosing one writes its fields into PrefsHelper
 * and then starts ConfirmMyOrderActivity with REQUEST_CONFIRM_ORDER, so the hosting activity gets
 * the outcome in its onActivityResult.
 */
package com.drarodor.cloud2.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.ScheduleInfo2;
import com.drarodor.cloud2.activity.bean.ScheduleInfoExpand;
import com.drarodor.cloud2.activity.medicalwisdom.ConfirmMyOrderActivity;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.TimeFormatUtils;
import com.drarodor.cloud2.prefs.PrefsHelper;

import java.util.List;

/**
 * The schedule list: one row per category, holding its schemes. Tapping a scheme that has numbers
 * left keeps it in the prefs that ConfirmMyOrderActivity reads and opens that screen for a result.
 */
public class ScheduleListAdapter extends BaseAdapter {
    /**
     * The request code passed to startActivityForResult; the host gets it back together with the
     * confirm screen's result.
     */
    public static final int REQUEST_CONFIRM_ORDER = 20;
    private final Activity activity;
    private final List<ScheduleInfoExpand> schedules;

    public ScheduleListAdapter(Activity activity, List<ScheduleInfoExpand> schedules) {
        this.activity = activity;
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = convertView != null ? convertView : inflater.inflate(R.layout.item_schedule_category, parent, false);
        ScheduleInfoExpand category = schedules.get(position);
        ((TextView) view.findViewById(R.id.category_name_text)).setText(category.getCategorName());
        LinearLayout schemeLayout = (LinearLayout) view.findViewById(R.id.scheme_layout);
        // A recycled category view still holds the scheme rows of its last category, so they are
        // removed before the new ones are added.
        schemeLayout.removeAllViews();
        if (category.getSchemeList() != null) {
            for (final ScheduleInfo2 scheme : category.getSchemeList()) {
                // Inflated with the layout as parent but not attached, so the row gets the
                // layout's params and is added exactly once below. Its time text joins resDate as
                // MM-dd, the weekday and the half-day text from TimeFormatUtils.
                View row = inflater.inflate(R.layout.item_schedule_scheme, schemeLayout, false);
                ((TextView) row.findViewById(R.id.scheme_doctor_text)).setText(scheme.docName);
                ((TextView) row.findViewById(R.id.scheme_time_text)).setText(
                        DateUtils.formatDate(scheme.resDate, "yyyyMMdd", "MM-dd") + " "
                                + DateUtils.getWeekDay(scheme.resDate) + " " + TimeFormatUtils.formatTime(scheme.resTimeSign));
                ((TextView) row.findViewById(R.id.scheme_fee_text)).setText(scheme.regFee + "元");
                TextView remainText = (TextView) row.findViewById(R.id.scheme_remain_text);
                // A full scheme gets no listener and so cannot be chosen. For example, remainNum 3
                // shows the scheme_remain text with 3 and the row is tappable, while 0 or less
                // shows scheme_full.
                if (scheme.remainNum > 0) {
                    remainText.setText(activity.getString(R.string.scheme_remain, scheme.remainNum));
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chooseScheme(scheme);
                        }
                    });
                } else {
                    remainText.setText(R.string.scheme_full);
                }
                schemeLayout.addView(row);
            }
        }
        return view;
    }

    /**
     * The prefs are written before the screen starts, so ConfirmMyOrderActivity finds this
     * scheme's date, half-day, ids, category, fees and doctor. Each choice overwrites the keys of
     * the previous one.
     */
    private void chooseScheme(ScheduleInfo2 scheme) {
        PrefsHelper.putString(PrefsHelper.resDate, scheme.resDate);
        PrefsHelper.putString(PrefsHelper.resTimeSign, scheme.resTimeSign);
        PrefsHelper.putString(PrefsHelper.schemeId, scheme.schemeId);
        PrefsHelper.putString(PrefsHelper.category, scheme.categor);
        PrefsHelper.putString(PrefsHelper.categorName, scheme.categorName);
        PrefsHelper.putString(PrefsHelper.regFee, scheme.regFee);
        PrefsHelper.putString(PrefsHelper.fee, scheme.fee);
        PrefsHelper.putString(PrefsHelper.docId, scheme.docId);
        PrefsHelper.putString(PrefsHelper.doctorName, scheme.docName);
        activity.startActivityForResult(new Intent(activity, ConfirmMyOrderActivity.class), REQUEST_CONFIRM_ORDER);
    }
}
