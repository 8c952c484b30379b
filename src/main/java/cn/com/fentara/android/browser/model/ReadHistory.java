/*
 * A record of one read item, with its own id, title, url and type plus a flag. The ints default to
 * 0 and the Strings to null, and no value is given meaning or checked here.
 */
package cn.com.fentara.android.browser.model;

public class ReadHistory {
	private String readId;
	private String readTittl;
	private String readUrl;
	private int readType;
	/**
	 * An int id kept apart from the String readId, and the two are never linked.
	 */
	private int id;
	private int flag;

	public int getFlag() {
		return flag;
	}

	public int getId() {
		return id;
	}

	public String getReadId() {
		return readId;
	}

	public String getReadTittl() {
		return readTittl;
	}

	public int getReadType() {
		return readType;
	}

	public String getReadUrl() {
		return readUrl;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReadId(String readId) {
		this.readId = readId;
	}

	public void setReadTittl(String readTittl) {
		this.readTittl = readTittl;
	}

	public void setReadType(int readType) {
		this.readType = readType;
	}

	public void setReadUrl(String readUrl) {
		this.readUrl = readUrl;
	}

}
