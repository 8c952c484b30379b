/*
 * Holds the section key a row is grouped under; subclasses add the row's own data.
 */
package cn.com.zalmelia.android.common.widget.sectionlist;

/**
 * 分组列表的一行: 带所属分组(如首字母)的数据基类.
 */
public class SectionListItem {

	private String section;

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}
}
