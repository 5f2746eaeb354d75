/*
 * Groups a department's schemes under one category code and name. ScheduleListAdapter draws one
 * row for each instance and one sub-row for each scheme in schemeList.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One category of a department's schedules (专家 "2", 普通 "1") with its schemes.
 */
public class ScheduleInfoExpand implements Serializable {
    private String categorCode;
    private String categorName;
    /**
     * May be null; ScheduleListAdapter checks for null and then shows the category with no scheme
     * rows.
     */
    private List<ScheduleInfo2> schemeList;

    public String getCategorCode() {
        return categorCode;
    }

    public void setCategorCode(String categorCode) {
        this.categorCode = categorCode;
    }

    public String getCategorName() {
        return categorName;
    }

    public void setCategorName(String categorName) {
        this.categorName = categorName;
    }

    public List<ScheduleInfo2> getSchemeList() {
        return schemeList;
    }

    public void setSchemeList(List<ScheduleInfo2> schemeList) {
        this.schemeList = schemeList;
    }
}
