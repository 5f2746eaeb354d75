/*
 * A plain holder of one patient's identity and contact data, with a getter and a setter for each
 * field and no checks on the values set.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * A patient of the user's account (就诊人).
 */
public class RelativePersonBean {
    /**
     * Every field starts as null until its setter runs, so a caller reading a fresh bean gets null
     * strings rather than empty ones.
     */
    private String patienId;
    private String truename;
    private String phone;
    private String idCard;
    private String relationship;

    public String getPatienId() {
        return patienId;
    }

    public void setPatienId(String patienId) {
        this.patienId = patienId;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }
}
