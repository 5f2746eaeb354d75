package com.drarodor.cloud2.activity.bean;

/**
 * One entry of a term list from the backend (100103), for example a relationship: its code and
 * the text shown for it.
 */
public class TermBean {
    private String code;
    private String meaning;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }
}
