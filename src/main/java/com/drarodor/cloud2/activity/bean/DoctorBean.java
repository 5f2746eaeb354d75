/*
 * Holds one doctor row of the expert search as read from a JSON object. Every field is set once in
 * the constructor and cannot change afterwards; DoctorAdapter builds a new bean for each row it
 * binds.
 */
package com.drarodor.cloud2.activity.bean;

import com.drarodor.cloud2.common.JsonUtils;

import org.json.JSONObject;

/**
 * A doctor of the expert search, with the department the doctor works in.
 */
public class DoctorBean {
    private final String docId;
    private final String docName;
    private final String deptId;
    private final String deptName;
    private final String specialtyId;
    private final String masterDeptId;// 上级科室

    /**
     * Reads the six keys of the same names through JsonUtils.getString, so how a missing key comes
     * out is up to JsonUtils.
     */
    public DoctorBean(JSONObject jsonObject) {
        this.docId = JsonUtils.getString(jsonObject, "docId");
        this.docName = JsonUtils.getString(jsonObject, "docName");
        this.deptId = JsonUtils.getString(jsonObject, "deptId");
        this.deptName = JsonUtils.getString(jsonObject, "deptName");
        this.specialtyId = JsonUtils.getString(jsonObject, "specialtyId");
        this.masterDeptId = JsonUtils.getString(jsonObject, "masterDeptId");
    }

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getSpecialtyId() {
        return specialtyId;
    }

    public String getMasterDeptId() {
        return masterDeptId;
    }
}
