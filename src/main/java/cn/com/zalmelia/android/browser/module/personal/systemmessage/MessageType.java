/*
 * Holds one system notification type filled through setters; only name can be read back, and it
 * starts empty.
 */
package cn.com.zalmelia.android.browser.module.personal.systemmessage;

/**
 * 系统通知的类型，name 即通知标题。
 */
public class MessageType {

	private int id;
	/**
	 * Starts empty, so SystemMessage.toString prints an empty name rather than "null" when no name
	 * is set.
	 */
	private String name = "";
	private String description = "";
	private int groupType;
	private int siteId;
	private int templateId;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}
}
