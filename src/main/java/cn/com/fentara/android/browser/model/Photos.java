/*
 * Describes a set of photo albums: a count and a list of PhotosA entries, each with cover,
 * description, id, name, photo count and url. Both classes have setters that return this, so an
 * object can be built in one chain. The count is stored separately from the list and is never
 * compared with its size. PhotosA's fields are also public, so code can bypass its setters.
 */
package cn.com.fentara.android.browser.model;

import java.util.ArrayList;

public class Photos {

	private int count;
	/**
	 * Declared as the concrete ArrayList, so callers must pass an ArrayList and not just any List.
	 */
	private ArrayList<PhotosA> photosAList;

	public int getCount() {
		return count;
	}

	public ArrayList<PhotosA> getPhotosAList() {
		return photosAList;
	}

	/**
	 * Returns this for chaining, e.g. new Photos().setCount(2).setPhotosAList(list) yields the
	 * same object with both fields set.
	 */
	public Photos setCount(int count) {
		this.count = count;
		return this;
	}

	public Photos setPhotosAList(ArrayList<PhotosA> photosAList) {
		this.photosAList = photosAList;
		return this;
	}

	public static class PhotosA {
		/**
		 * Public fields can be read or written directly as well as through the accessors, and desc
		 * is reached only as a field.
		 */
		public String cover;
		public String desc;
		public String id;
		public String name;
		public int photoCount;
		public String url;

		public String getCover() {
			return cover;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getPhotoCount() {
			return photoCount;
		}

		public String getUrl() {
			return url;
		}

		public PhotosA setCover(String cover) {
			this.cover = cover;
			return this;
		}

		public PhotosA setId(String id) {
			this.id = id;
			return this;
		}

		public PhotosA setName(String name) {
			this.name = name;
			return this;
		}

		public PhotosA setPhotoCount(int photoCount) {
			this.photoCount = photoCount;
			return this;
		}

		public PhotosA setUrl(String url) {
			this.url = url;
			return this;
		}

	}
}
