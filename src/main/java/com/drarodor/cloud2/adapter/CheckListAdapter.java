/*
 * Adapts the report JSON in JsonCache to an expandable list without copying it. Every count, group
 * and child call reads the array under cacheKey again, so the list follows the cache once
 * notifyDataSetChanged is called. Groups are the entries of "list" and children are the entries of
 * a group's "sublist". A subclass picks another key through the protected constructor. Group rows
 * show the formatted repDate; child rows show the report name and department.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.prefs.JsonCache;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lab reports grouped by date, as kept in JsonCache under "reportList"
 * ({"list": [{"repDate", "sublist": [report items]}]}): a date row, then one row per report item.
 */
public class CheckListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    /**
     * The key into JsonCache: "reportList" for this class and "pacsList" for InspectListAdapter.
     */
    private final String cacheKey;

    public CheckListAdapter(Context context) {
        this(context, "reportList");
    }

    protected CheckListAdapter(Context context, String cacheKey) {
        this.inflater = LayoutInflater.from(context);
        this.cacheKey = cacheKey;
    }

    /**
     * Looked up again on every call. getGroupCount treats a null result as zero groups.
     */
    private JSONArray groups() {
        return JsonUtils.getJSONArray(JsonCache.get(cacheKey), "list");
    }

    /**
     * Goes through groups() again and takes the group's "sublist". getChildrenCount treats a null
     * result as zero children.
     */
    private JSONArray children(int groupPosition) {
        return JsonUtils.getJSONArray(JsonUtils.getJSONObjectAt(groups(), groupPosition), "sublist");
    }

    @Override
    public int getGroupCount() {
        // groups() runs twice here, and each run reads the cache afresh.
        return groups() == null ? 0 : groups().length();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition) == null ? 0 : children(groupPosition).length();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return JsonUtils.getJSONObjectAt(groups(), groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return JsonUtils.getJSONObjectAt(children(groupPosition), childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the cached list changes, so they are reported
        // as not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.report_group_item, parent, false);
        // The yyyyMMdd text in repDate is passed through DateUtils.formatDate before it is shown.
        String repDate = JsonUtils.getString((JSONObject) getGroup(groupPosition), "repDate");
        ((TextView) view.findViewById(R.id.report_date)).setText(DateUtils.formatDate(repDate));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.report_child_item, parent, false);
        JSONObject item = (JSONObject) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.report_name)).setText(JsonUtils.getString(item, "repName"));
        ((TextView) view.findViewById(R.id.report_dept)).setText(JsonUtils.getString(item, "deptName"));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every report row can be picked, so a child click listener set on the list receives taps
        // on any report.
        return true;
    }
}
