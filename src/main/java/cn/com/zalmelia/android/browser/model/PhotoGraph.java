/*
 * Parcelable holder of a photo's album id, album name and two image addresses; the three strings
 * start as empty strings.
 */
package cn.com.zalmelia.android.browser.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一张照片 (小图和大图地址)。Parcelable: 随 AlbumFolder 传递。
 */
public class PhotoGraph implements Parcelable {

	private long albumId;
	private String albumName = "";
	private String smallUrl = "";
	private String bigUrl = "";

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getBigUrl() {
		return bigUrl;
	}

	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the fields in a fixed order (albumId, albumName, smallUrl, bigUrl), and
	 * createFromParcel reads them back in that same order, so adding or moving a field means
	 * changing both methods.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(albumId);
		dest.writeString(albumName);
		dest.writeString(smallUrl);
		dest.writeString(bigUrl);
	}

	public static final Parcelable.Creator<PhotoGraph> CREATOR = new Parcelable.Creator<PhotoGraph>() {
		public PhotoGraph createFromParcel(Parcel in) {
			// Builds the object with the no-argument constructor and assigns the private fields
			// directly; a null string written by writeToParcel comes back as null, not as the
			// empty default.
			PhotoGraph o = new PhotoGraph();
			o.albumId = in.readLong();
			o.albumName = in.readString();
			o.smallUrl = in.readString();
			o.bigUrl = in.readString();
			return o;
		}

		public PhotoGraph[] newArray(int size) {
			return new PhotoGraph[size];
		}
	};
}
