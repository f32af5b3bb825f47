package com.meldebex.android.secretary.data;

/**
 * 车系 item for the series spinner. An id of "0" marks a maker heading row.
 */
public class seriesOV {

	/**
	 * The id is text, so heading rows are found by comparing with the string "0".
	 */
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
