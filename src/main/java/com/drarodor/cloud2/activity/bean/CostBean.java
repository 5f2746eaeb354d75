package com.drarodor.cloud2.activity.bean;

/**
 * One cost item of a settlement: its type, name and amount, and the item's JSON when it holds a
 * nested cost list ("" when it holds none).
 */
public class CostBean {
	private String subCostTypeCode;
	private String subCostTypeName;
	private double subCost;
	private String listObject;

	public void setSubCostTypeCode(String subCostTypeCode) {
		this.subCostTypeCode = subCostTypeCode;
	}

	public String getSubCostTypeName() {
		return subCostTypeName;
	}

	public void setSubCostTypeName(String subCostTypeName) {
		this.subCostTypeName = subCostTypeName;
	}

	public double getSubCost() {
		return subCost;
	}

	public void setSubCost(double subCost) {
		this.subCost = subCost;
	}

	public String getListObject() {
		return listObject;
	}

	public void setListObject(String listObject) {
		this.listObject = listObject;
	}
}
