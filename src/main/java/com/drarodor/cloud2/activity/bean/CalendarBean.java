package com.drarodor.cloud2.activity.bean;

/**
 * One cell of the registration calendar. A read-only cell only fills the grid and cannot be
 * picked.
 */
public class CalendarBean {
    private String dateStr; // yyyyMMdd
    private int day;
    private boolean readOnly;

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
