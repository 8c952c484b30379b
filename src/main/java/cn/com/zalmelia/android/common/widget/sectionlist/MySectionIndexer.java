/*
 * Implements the platform SectionIndexer from section titles and per-section row counts. The
 * constructor precomputes each section's first row into positions and the total row count into
 * count, and both lookups read only those arrays.
 */
package cn.com.zalmelia.android.common.widget.sectionlist;

import android.widget.SectionIndexer;

/**
 * 由各分组标题及其条数得出分组与位置的对应: sections {A,B}, counts {2,3} 时
 * A 从0开始, B 从2开始, 共5行. 越界时返回-1.
 */
public class MySectionIndexer implements SectionIndexer {

	private final String[] sections;
	private final int[] positions;
	private final int count;

	public MySectionIndexer(String[] sections, int[] counts) {
		this.sections = sections == null ? new String[0] : sections;
		positions = new int[this.sections.length];
		int position = 0;
		for (int i = 0; i < positions.length; i++) {
			positions[i] = position;
			// A null counts array, or one shorter than sections, adds no rows for the remaining
			// sections. For example, sections {A,B,C} with counts {2} give positions {0,2,2} and a
			// count of 2.
			if (counts != null && i < counts.length) {
				position += counts[i];
			}
		}
		count = position;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= sections.length) {
			return -1;
		}
		return positions[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= count) {
			return -1;
		}
		// 取起始位置不大于position的最后一组, 这样跳过条数为0的组
		for (int i = positions.length - 1; i >= 0; i--) {
			if (positions[i] <= position) {
				return i;
			}
		}
		return -1;
	}
}
