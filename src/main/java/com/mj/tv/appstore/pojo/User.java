package com.mj.tv.appstore.pojo;

/** The OTT server's user: JSON keys pEndTime (end of the subscription, a date) and uCode. */
public class User {

	private String pEndTime;
	private String uCode;

	/**
	 * The accessor names keep the keys' casing, so renaming them can change the JSON keys they
	 * bind.
	 */
	public String getpEndTime() {
		return pEndTime;
	}

	public void setpEndTime(String pEndTime) {
		this.pEndTime = pEndTime;
	}

	public String getuCode() {
		return uCode;
	}

	public void setuCode(String uCode) {
		this.uCode = uCode;
	}
}
