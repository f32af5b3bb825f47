/*
 * A plain data holder for one product row, with its subclass id and name, product id, name, kind
 * and style. It has only getters and setters. iscatesub and isSelect both start false, and the
 * string fields start null until set.
 */
package com.meldebex.android.secretary.data;

public class productOV {

	String catesubid;
	String catesubname;
	String prdid;
	String prdname;
	String prdkind;
	String prdstyle;
	/**
	 * Set true through setIscatesub; getIscatesub returns it as stored.
	 */
	boolean iscatesub=false;
	/**
	 * Selection state kept with the row; only setIsSelect changes it.
	 */
	boolean isSelect=false;


	public void setPrdkind(String prdkind) {
		this.prdkind = prdkind;
	}


	public void setPrdstyle(String prdstyle) {
		this.prdstyle = prdstyle;
	}


	public String getPrdkind() {
		return prdkind;
	}


	public String getPrdstyle() {
		return prdstyle;
	}


	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}


	public boolean getIsSelect() {
		return isSelect;
	}


	public void setCatesubid(String catesubid) {
		this.catesubid = catesubid;
	}


	public void setCatesubname(String catesubname) {
		this.catesubname = catesubname;
	}


	public void setPrdid(String prdid) {
		this.prdid = prdid;
	}




	public void setPrdname(String prdname) {
		this.prdname = prdname;
	}


	public void setIscatesub(boolean iscatesub) {
		this.iscatesub = iscatesub;
	}


	public String getCatesubid() {
		return catesubid;
	}


	public String getCatesubname() {
		return catesubname;
	}


	public boolean getIscatesub() {
		return iscatesub;
	}


	public String getPrdname() {
		return prdname;
	}


	public String getPrdid() {
		return prdid;
	}



}
