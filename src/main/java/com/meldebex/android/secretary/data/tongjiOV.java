package com.meldebex.android.secretary.data;

/**
 * One row of the statistics list: either a title row (istitle, title) or a name/value row.
 */
public class tongjiOV {

	/**
	 * False by default. A row is a name/value row unless setIstitle(true) is called.
	 */
	private boolean istitle = false;
	private String title;
	private String name;
	private String value;

	public boolean getIsTitle() {
		return istitle;
	}

	public void setIstitle(boolean istitle) {
		this.istitle = istitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
