package cn.com.fentara.android.common.ui.sectionlist;

/**
 * 分组列表的一项：section 为它所在分组的标题，同组的项在列表中相邻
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
