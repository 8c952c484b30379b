/*
 * Holds a page of photos: a count, a num value and a list of PhotosItemA entries, each with a
 * name, a thumb, a thumb url and a url. Every setter returns this, so instances can be built in
 * one chained expression. Nothing ties count or num to the list size. The outer class is
 * Serializable with a fixed version id, and the nested entries expose public fields next to their
 * accessors.
 */
package cn.com.fentara.android.browser.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotosItem implements Serializable {
	/**
	 * Changing this id makes instances serialized earlier fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int count;

	/**
	 * A separate int from count, and neither is checked against the list size.
	 */
	private int num;

	private ArrayList<PhotosItemA> photosItemAList;

	public int getCount() {
		return count;
	}

	public int getNum() {
		return num;
	}

	public ArrayList<PhotosItemA> getPhotosItemAList() {
		return photosItemAList;
	}

	public PhotosItem setCount(int count) {
		this.count = count;
		return this;
	}

	public PhotosItem setNum(int num) {
		this.num = num;
		return this;
	}

	/**
	 * Stores the given ArrayList reference and returns this, so it can end a chain such as new
	 * PhotosItem().setCount(3).setNum(1).setPhotosItemAList(list).
	 */
	public PhotosItem setPhotosItemAList(ArrayList<PhotosItemA> photosItemAList) {
		this.photosItemAList = photosItemAList;
		return this;
	}

	public static class PhotosItemA {

		/**
		 * Public fields allow direct access that skips the chained setters.
		 */
		public String name;
		public String thumb;
		public String thumbUrl;
		public String url;

		public String getName() {
			return name;
		}

		public String getThumb() {
			return thumb;
		}

		public String getThumbUrl() {
			return thumbUrl;
		}

		public String getUrl() {
			return url;
		}

		public PhotosItemA setName(String name) {
			this.name = name;
			return this;
		}

		public PhotosItemA setThumb(String thumb) {
			this.thumb = thumb;
			return this;
		}

		public PhotosItemA setThumbUrl(String thumbUrl) {
			this.thumbUrl = thumbUrl;
			return this;
		}

		public PhotosItemA setUrl(String url) {
			this.url = url;
			return this;
		}
	}
}
