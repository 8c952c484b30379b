/*
 * Carries the outcome of a check-in as a status code, a message and three counters, each with a
 * plain getter and setter.
 */
package cn.com.zalmelia.android.browser.model;

public class CheckInResult {
	/**
	 * Every field has a default, so an unset result reads as code 0, an empty message rather than
	 * null, and zero counts.
	 */
	private int code = 0;
	private String message = "";
	private int continuousCheckNum = 0;
	private int totalCheckNum = 0;
	private int plusOilPoitPerCheck = 0;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public int getContinuousCheckNum() {
		return continuousCheckNum;
	}
	public void setContinuousCheckNum(int continuousCheckNum) {
		this.continuousCheckNum = continuousCheckNum;
	}
	public int getTotalCheckNum() {
		return totalCheckNum;
	}
	public void setTotalCheckNum(int totalCheckNum) {
		this.totalCheckNum = totalCheckNum;
	}
	public int getPlusOilPoitPerCheck() {
		return plusOilPoitPerCheck;
	}
	public void setPlusOilPoitPerCheck(int plusOilPoitPerCheck) {
		this.plusOilPoitPerCheck = plusOilPoitPerCheck;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
