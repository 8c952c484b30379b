/*
 * Holds one operation result: an int code, a description that starts empty, and an album id that
 * stays 0 unless set.
 */
package cn.com.zalmelia.android.browser.model;

/**
 * 操作结果：code/message 或 status/desc 两种接口都读到这里；新建相册时另带 albumId。
 */
public class ResultMessage {

	/**
	 * ClubMessageActivity treats code 0 as a successful reply.
	 */
	private int code;
	private String desc = "";
	private long albumId;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}
}
