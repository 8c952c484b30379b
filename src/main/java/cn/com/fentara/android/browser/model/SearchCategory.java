/*
 * A search category name with a hit count, compared by name alone. Two categories with the same
 * name and different counts are equal, and hashCode agrees because it hashes the same name.
 */
package cn.com.fentara.android.browser.model;

public class SearchCategory {

	private String categoryName;
	private int count;

	@Override
	public boolean equals(Object o) {
		// Anything that is not a SearchCategory, including null, is never equal.
		if (!(o instanceof SearchCategory)) {
			return false;
		}
		SearchCategory sc = (SearchCategory) o;
		// The other object's categoryName is dereferenced, so it must be set before comparing.
		return sc.categoryName.equals(categoryName);
	}

	@Override
	public int hashCode() {
		// Maps a null name to 0 and otherwise uses the String hash, so equal names give equal
		// hashes.
		return categoryName == null ? 0 : categoryName.hashCode();
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getCount() {
		return count;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
