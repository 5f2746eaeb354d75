package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

/**
 * One scheme (号源) of a schedule: a doctor's half-day with its fees and the numbers left.
 */
public class ScheduleInfo2 implements Serializable {
    public String schemeId;
    public String docId;
    public String docName;
    public String resDate; // yyyyMMdd
    public String resTimeSign; // TimeFormatUtils
    public String regFee;
    public String fee;
    public String categor;
    public String categorName;
    public int remainNum;
}
