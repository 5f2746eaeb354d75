/*
 * One selectable day in the registration date picker: it holds a yyyyMMdd date and derives its
 * MM/dd label and weekday lazily from it, keeping each result in its field.
 */
package com.drarodor.cloud2.activity.bean;

import android.text.TextUtils;

import com.drarodor.cloud2.common.DateUtils;

/**
 * @ClassName ClinicSelectDateBean
 * @Description 挂号流程中年月日时间对应的 日期与星期
 */

public class ClinicSelectDateBean {

    private String completDate;//20180317
    private String date;//03/17
    private boolean selected;
    private String week;

    public String getCompletDate() {
        return completDate;
    }

    public void setCompletDate(String completDate) {
        this.completDate = completDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDate() {
        // Derivation runs only while date is empty, so a value set earlier wins. Example:
        // completDate 20180317 gives 03/17. completDate must be set before the first call.
        if (TextUtils.isEmpty(date)) {
            date = DateUtils.formatDate(completDate, "yyyyMMdd", "MM/dd");
        }
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        // Derived the same lazy way, through DateUtils.getWeekDay with the yyyyMMdd pattern, and
        // kept once computed.
        if (TextUtils.isEmpty(week)) {
            week = DateUtils.getWeekDay(completDate, "yyyyMMdd");
        }
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
