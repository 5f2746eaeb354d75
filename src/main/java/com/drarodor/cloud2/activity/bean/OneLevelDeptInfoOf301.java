/*
 * Holds a first-level department's list of second-level departments; it is Serializable like its
 * DeptInfoOf301 items, so the whole list can be serialized with it.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A first-level department with its second-level ones (DeptInfoOf301Hodler).
 */
public class OneLevelDeptInfoOf301 implements Serializable {
    private ArrayList<DeptInfoOf301> deptlist;

    public ArrayList<DeptInfoOf301> getDeptlist() {
        return deptlist;
    }

    public void setDeptlist(ArrayList<DeptInfoOf301> deptlist) {
        this.deptlist = deptlist;
    }
}
