/*
 * Holds one patient visit card and moves it between layers: built from a server JSON object,
 * passed between Android components as a Parcelable, and printed by toString for logs. Writing to
 * and reading from a Parcel must keep one field order. needCharge is carried by neither the JSON
 * constructor nor the parcel, so after either one it is null until set.
 */
package com.drarodor.cloud2.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarodor.cloud2.common.JsonUtils;

import org.json.JSONObject;

/**
 * <p> 就诊卡信息实体 </p>
 */
public class VisitCardBean implements Parcelable {
    private int id;
    private String cardTypeName;  //就诊卡类型名称
    private String cardType;      //就诊卡类型编码
    /**
     * cardNum and appImei start as empty strings, but the JSON and Parcel constructors overwrite
     * them with whatever their source gives.
     */
    private String cardNum = "";     //就诊卡号
    private String appImei = "";     //osdp_appImei 
    private String defaultFlag;   //默认卡 1：是默认卡，0：不是默认卡
    private String needCharge;   //是否需要零钱包充值1需要0不需要
    private String psnId;
    private String hosId;
    private String hosName;
    private String commonFlag;//是否是常就诊人卡
    private String sysCode;
    /**
     * Empty card, to be filled through setters.
     */
    public VisitCardBean() {

    }

    /**
     * Copies JSON keys into fields. The card number comes from the key cardNumber, not cardNum,
     * and needCharge is not read. Missing keys yield whatever JsonUtils returns, stored as is.
     */
    public VisitCardBean(JSONObject jsonObject) {
        this.id = JsonUtils.getInt(jsonObject, "id");
        this.cardNum = JsonUtils.getString(jsonObject, "cardNumber");
        this.cardType = JsonUtils.getString(jsonObject, "cardType");
        this.defaultFlag = JsonUtils.getString(jsonObject, "defaultFlag");
        this.cardTypeName = JsonUtils.getString(jsonObject, "cardTypeName");
        this.appImei = JsonUtils.getString(jsonObject, "appImei");
        this.psnId = JsonUtils.getString(jsonObject, "psnId");
        this.hosId = JsonUtils.getString(jsonObject, "hosId");
        this.hosName = JsonUtils.getString(jsonObject, "hosName");
        this.sysCode = JsonUtils.getString(jsonObject, "sysCode");
        this.commonFlag = JsonUtils.getString(jsonObject, "commonFlag");
    }

    public String getNeedCharge() {
        return needCharge;
    }

    public void setNeedCharge(String needCharge) {
        this.needCharge = needCharge;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getAppImei() {
        return appImei;
    }

    public void setAppImei(String appImei) {
        this.appImei = appImei;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public String getPsnId() {
        return psnId;
    }

    public void setPsnId(String psnId) {
        this.psnId = psnId;
    }

    public String getSysCode() {
		return sysCode;
	}

	public void setSysCode(String sysCode) {
		this.sysCode = sysCode;
	}

	public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }
 
    public String getCommonFlag() {
		return commonFlag;
	}

	public void setCommonFlag(String commonFlag) {
		this.commonFlag = commonFlag;
	}

	@Override
    public String toString() {
        // Covers every field except needCharge.
        return "VisitCardBean [appImei=" + appImei + ", id=" + id + ", cardTypeName=" + cardTypeName + ", cardType="
                + cardType + ", cardNum=" + cardNum + ", defaultFlag=" + defaultFlag + ", psnId=" + psnId + ", hosId="
                + hosId + ", hosName=" + hosName + ", commonFlag=" + commonFlag + ", sysCode=" + sysCode + "]";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.appImei);
        out.writeInt(this.id);
        out.writeString(this.cardTypeName);
        out.writeString(this.cardType);
        out.writeString(this.cardNum);
        out.writeString(this.defaultFlag);
        out.writeString(this.psnId);
        out.writeString(this.hosId);
        out.writeString(this.hosName);
        out.writeString(this.sysCode);
        out.writeString(this.commonFlag);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Mirror of writeToParcel. A new field must be added at the same position in both, or the
     * values read back will not line up.
     */
    protected VisitCardBean(Parcel in) {
    	this.appImei = in.readString();
        this.id = in.readInt();
        this.cardTypeName = in.readString();
        this.cardType = in.readString();
        this.cardNum = in.readString();
        this.defaultFlag = in.readString();
        this.psnId = in.readString();
        this.hosId = in.readString();
        this.hosName = in.readString();
        this.sysCode = in.readString();
        this.commonFlag = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild cards from a Parcel, and newArray to size arrays of them.
     */
    public static final Creator<VisitCardBean> CREATOR = new Creator<VisitCardBean>() {
        @Override
        public VisitCardBean createFromParcel(Parcel source) {
            return new VisitCardBean(source);
        }

        @Override
        public VisitCardBean[] newArray(int size) {
            return new VisitCardBean[size];
        }
    };
}
