/*
 * Reads its rows from the "docList" array of DoctorListCache, but only when notifyDataSetChanged
 * runs, so getCount returns zero until the first such call. Each getItem builds a fresh DoctorBean
 * from the JSON entry, and getView stores that bean as the row's tag so a click handler can take
 * the doctor from the view.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.DoctorBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.prefs.DoctorListCache;

import org.json.JSONArray;

/**
 * Rows of the expert search: the doctors kept in DoctorListCache, each with its department. The
 * list is read again from the cache when the data set changes; a row's tag is its DoctorBean.
 */
public class DoctorAdapter extends BaseAdapter {
    private final Context context;
    private JSONArray doctors;

    public DoctorAdapter(Context context) {
        this.context = context;
    }

    /**
     * Makes a refresh a single call: reload from the cache, then tell the list to redraw. Without
     * the reload the old array would stay in place.
     */
    @Override
    public void notifyDataSetChanged() {
        doctors = JsonUtils.getJSONArray(DoctorListCache.getDoctorList(), "docList");
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return doctors == null ? 0 : doctors.length();
    }

    @Override
    public DoctorBean getItem(int position) {
        // Builds a new bean on every call, so the bean getView tags a row with is not the same
        // object a later getItem returns.
        return new DoctorBean(JsonUtils.getJSONObjectAt(doctors, position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.doctor_list_item, parent, false);
        DoctorBean doctor = getItem(position);
        ((TextView) row.findViewById(R.id.tv_doctor_name)).setText(doctor.getDocName());
        ((TextView) row.findViewById(R.id.tv_doctor_dept)).setText(doctor.getDeptName());
        row.setTag(doctor);
        return row;
    }
}
