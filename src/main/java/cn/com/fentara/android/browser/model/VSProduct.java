/*
 * Plain holder of four string fields with getters and setters; typeId is stored next to id and
 * both are set independently.
 */
package cn.com.fentara.android.browser.model;

/**
 * 加入对比的产品（对比页左右两栏各一个）
 */
public class VSProduct {

	private String id;
	private String typeId;
	private String name;
	private String imageUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
