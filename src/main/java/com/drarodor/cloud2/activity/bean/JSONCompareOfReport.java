package com.drarodor.cloud2.activity.bean;

import org.json.JSONObject;

/**
 * A report date group ({"repDate": "yyyyMMdd", "sublist": [...]}) ordered newest date first; a
 * group without a date comes last.
 */
public class JSONCompareOfReport implements Comparable<JSONCompareOfReport> {
    private JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    private String repDate() {
        return json == null ? "" : json.optString("repDate", "");
    }

    @Override
    public int compareTo(JSONCompareOfReport other) {
        return other.repDate().compareTo(repDate());
    }
}
