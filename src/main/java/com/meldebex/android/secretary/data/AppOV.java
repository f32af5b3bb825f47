/*
 * Plain mutable holder for one app's details: several text fields, a rating int, a publish flag, a
 * version string, and a decoded icon Bitmap next to its icon string. Each setter stores its value
 * as is, with no checks, and each getter returns it, so any field may be null, 0 or false until it
 * is set.
 */
package com.meldebex.android.secretary.data;

import android.graphics.Bitmap;
import android.util.Log;

public class AppOV {
	String id;//app ID
	String name;//app名
	String fullname;
	public void setEdition(String edition) {
		this.edition = edition;
	}
	public String getEdition() {
		return edition;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	public String getFullname() {
		return fullname;
	}
	public void setDt(String dt) {
		this.dt = dt;
	}

	
	String dt;//更新时间
	String icon;//app icon url
	/**
	 * Writes every field except sore and iconBitmap to the error log under tag AppOV; labels and
	 * values run together, so id 7 and name x give "ID7name x".
	 */
	public void logmessage(){
		Log.e("AppOV", "ID"+getId()+
				"name "+getName()+
				"desp "+getFullname()+
				"icon "+getIcon()+
				"dt "+getDt()+
				"ispublish "+getIspublish()+
				"edition "+getEdition());
	}
	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}
	Bitmap iconBitmap;//app icon
	
	int sore;//评分
	
	boolean ispublish;//是否发布
	public void setIcon(String icon) {
		this.icon = icon;
	}

	String edition;//版本号
	
	public void setId(String id) {
		this.id = id;
	}
	public void setIspublish(boolean ispublish) {
		this.ispublish = ispublish;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSore(int sore) {
		this.sore = sore;
	}
	public String getDt() {
		return dt;
	}
	public String getIcon() {
		return icon;
	}
	
	public Bitmap getIconBitmap() {
		return iconBitmap;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getSore() {
		return sore;
	}
	public boolean getIspublish() {
		return ispublish;
	}

}
