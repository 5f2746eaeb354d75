/*
 * Plain data holder for one exam settlement order: it carries hospital, visit, department, doctor,
 * cost and payment details between screens and requests. All values are kept exactly as they were
 * set. The class does no parsing, checking or formatting, so callers must supply consistent
 * values.
 */
package com.drarodor.cloud2.activity.bean;

public class ExamSettlementOrderBean {
	private String hosId;
	private String visitDate;
	private String visitNo;
	private String costTypeCode;
	private String costTypeName;
	/**
	 * The cost is kept as text, so no arithmetic or rounding happens here.
	 */
	private String totalCost;
	private String deptName;
	private String docName;
	private String deptId;
	private String docId;
	private String hosName;
	/**
	 * The only numeric identifier, and it reads 0 until set.
	 */
	private long platOrderId;
	private String paySeq;
	/**
	 * Starts false and changes only through setFirstItem.
	 */
	private boolean isFirstItem = false;
	private String tradeType;
	private String hosPatientId;
	
	
	public String getHosPatientId() {
		return hosPatientId;
	}

	public void setHosPatientId(String hosPatientId) {
		this.hosPatientId = hosPatientId;
	}

	public String getTradeType() {
		return tradeType;
	}
	
	

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}
	
	
	
	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public boolean isFirstItem() {
		return isFirstItem;
	}

	/**
	 * The setter is named setFirstItem to pair with the isFirstItem getter.
	 */
	public void setFirstItem(boolean isFirstItem) {
		this.isFirstItem = isFirstItem;
	}

	public String getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}

	public String getCostTypeName() {
		return costTypeName;
	}

	public void setCostTypeName(String costTypeName) {
		this.costTypeName = costTypeName;
	}

	public String getHosId() {
		return hosId;
	}

	public void setHosId(String hosId) {
		this.hosId = hosId;
	}
	
	
	public String getCostTypeCode() {
		return costTypeCode;
	}

	public void setCostTypeCode(String costTypeCode) {
		this.costTypeCode = costTypeCode;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getHosName() {
		return hosName;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	public String getPaySeq() {
		return paySeq;
	}

	public void setPaySeq(String paySeq) {
		this.paySeq = paySeq;
	}

	/**
	 * Returns 0 when no order id has been set.
	 */
	public long getPlatOrderId() {
		return platOrderId;
	}

	public void setPlatOrderId(long platOrderId) {
		this.platOrderId = platOrderId;
	}

	public String getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(String visitDate) {
		this.visitDate = visitDate;
	}

	public String getVisitNo() {
		return visitNo;
	}

	public void setVisitNo(String visitNo) {
		this.visitNo = visitNo;
	}
	
}
