package com.meldebex.android.secretary.data;

public class oilDataOV {

	/**
	 * Names of the seven title fields from highest numeral to lowest: index 0 is "titleVII" and
	 * index 6 is "titleI".
	 */
	public static final String[] title = { "titleVII", "titleVI", "titleV", "titleIV", "titleIII", "titleII", "titleI"};

	/**
	 * The fields are package-private, so classes in the same package can read and write them
	 * without the accessors.
	 */
	String Mfacoil;
	String titleVII;
	String titleVI;
	String titleV;
	String titleIV;
	String titleIII;
	String titleII;
	String titleI;
	String position;
	String rank;
	/**
	 * Each Moil value shares its numeral with a title field, for example Moil_IV with titleIV.
	 */
	int Moil_VII;
	int Moil_VI;
	int Moil_V;
	int Moil_IV;
	int Moil_III;
	int Moil_II;
	int Moil_I;
	int Mpnum;
	/**
	 * The only floating-point field; the getter and setter use double as well.
	 */
	double MTavg;

	public int getMoil_I() {
		return Moil_I;
	}

	public String getMfacoil() {
		return Mfacoil;
	}

	public int getMoil_II() {
		return Moil_II;
	}

	public int getMoil_III() {
		return Moil_III;
	}

	public int getMoil_IV() {
		return Moil_IV;
	}

	public int getMoil_V() {
		return Moil_V;
	}

	public int getMoil_VI() {
		return Moil_VI;
	}

	public int getMoil_VII() {
		return Moil_VII;
	}

	public int getMpnum() {
		return Mpnum;
	}

	public double getMTavg() {
		return MTavg;
	}

	public String getPosition() {
		return position;
	}

	public String getRank() {
		return rank;
	}

	public String getTitleI() {
		return titleI;
	}

	public String getTitleII() {
		return titleII;
	}

	public String getTitleIII() {
		return titleIII;
	}

	public String getTitleIV() {
		return titleIV;
	}

	public String getTitleV() {
		return titleV;
	}

	public String getTitleVI() {
		return titleVI;
	}

	public String getTitleVII() {
		return titleVII;
	}

	public void setMfacoil(String mfacoil) {
		Mfacoil = mfacoil;
	}

	public void setMoil_I(int moil_I) {
		Moil_I = moil_I;
	}

	public void setMoil_III(int moil_III) {
		Moil_III = moil_III;
	}

	public void setMoil_II(int moil_II) {
		Moil_II = moil_II;
	}

	public void setMoil_V(int moil_V) {
		Moil_V = moil_V;
	}

	public void setMoil_VI(int moil_VI) {
		Moil_VI = moil_VI;
	}

	public void setMoil_IV(int moil_IV) {
		Moil_IV = moil_IV;
	}

	public void setMoil_VII(int moil_VII) {
		Moil_VII = moil_VII;
	}

	public void setMTavg(double mTavg) {
		MTavg = mTavg;
	}

	public void setMpnum(int mpnum) {
		Mpnum = mpnum;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setTitleI(String titleI) {
		this.titleI = titleI;
	}

	public void setTitleIII(String titleIII) {
		this.titleIII = titleIII;
	}

	public void setTitleIV(String titleIV) {
		this.titleIV = titleIV;
	}

	public void setTitleII(String titleII) {
		this.titleII = titleII;
	}

	public void setTitleV(String titleV) {
		this.titleV = titleV;
	}

	public void setTitleVI(String titleVI) {
		this.titleVI = titleVI;
	}

	public void setTitleVII(String titleVII) {
		this.titleVII = titleVII;
	}
}
