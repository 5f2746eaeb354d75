package com.drarodor.cloud2.activity.bean;

/**
 * One row of a microbiology report: the germ found, an antibiotic tested on it, the measured
 * result and the sensitivity (S, I or R).
 */
public class GermReportDetailsItem {
    private String germName;
    private String antiName;
    private String result;
    private String sensitivity;

    public String getGermName() {
        return germName;
    }

    public void setGermName(String germName) {
        this.germName = germName;
    }

    public String getAntiName() {
        return antiName;
    }

    public void setAntiName(String antiName) {
        this.antiName = antiName;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(String sensitivity) {
        this.sensitivity = sensitivity;
    }
}
