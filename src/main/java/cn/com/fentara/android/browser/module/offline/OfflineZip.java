/*
 * Holds one article's zip address and thumbnail. Equality and hashing use the id alone, so
 * collections treat entries with equal ids as duplicates whatever their url and image.
 */
package cn.com.fentara.android.browser.module.offline;

/**
 * 一篇要离线下载的文章：url 为它的 zip 包地址，image 为缩略图。两个 OfflineZip 的 id 相同即视为同一篇
 */
public class OfflineZip {

	private Long id;
	private String url;
	private String image;

	public Long getId() {
		return id;
	}

	/**
	 * Takes a primitive, so once set the id cannot be null again. It is null only on a fresh
	 * object.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof OfflineZip)) {
			return false;
		}
		Long other = ((OfflineZip) o).id;
		// Two objects with no id are equal to each other.
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
