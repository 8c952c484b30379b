/*
 * A Parcelable bean for a club album that carries a few preview photos next to the server's total
 * photo count. writeToParcel and CREATOR.createFromParcel write and read the same fields in the
 * same order, and the photo list travels as a typed list of PhotoGraph.
 */
package cn.com.zalmelia.android.browser.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 车友会相册，picNum 为服务器给的照片数，photos 只是预览的几张。
 * Parcelable: 以 "album_bean" 和 "list" 在 Intent 中传递。
 */
public class AlbumFolder implements Parcelable {

	private long clubId;
	private String clubName = "";
	private long albumId;
	private String albunName = "";
	private int picNum;
	/**
	 * photos is null until setPhotos is called, and getPhotos returns the stored list itself.
	 */
	private List<PhotoGraph> photos;

	public void setClubId(long clubId) {
		this.clubId = clubId;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getAlbunName() {
		return albunName;
	}

	public void setAlbunName(String albunName) {
		this.albunName = albunName;
	}

	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	public List<PhotoGraph> getPhotos() {
		return photos;
	}

	public void setPhotos(List<PhotoGraph> photos) {
		this.photos = photos;
	}

	/**
	 * Returns 0 because nothing written to the parcel is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in createFromParcel field for field; adding a
	 * field means inserting it at the same position in both places.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(clubId);
		dest.writeString(clubName);
		dest.writeLong(albumId);
		dest.writeString(albunName);
		dest.writeInt(picNum);
		// writeTypedList writes a null list as a -1 marker, which createTypedArrayList reads back
		// as null, so a null photos field survives the round trip.
		dest.writeTypedList(photos);
	}

	public static final Parcelable.Creator<AlbumFolder> CREATOR = new Parcelable.Creator<AlbumFolder>() {
		public AlbumFolder createFromParcel(Parcel in) {
			AlbumFolder o = new AlbumFolder();
			o.clubId = in.readLong();
			// readString returns null if a setter stored null, so the "" default is not guaranteed
			// after unparceling.
			o.clubName = in.readString();
			o.albumId = in.readLong();
			o.albunName = in.readString();
			o.picNum = in.readInt();
			// This requires PhotoGraph to expose a Parcelable CREATOR. The list read back is a new
			// ArrayList holding new PhotoGraph objects.
			o.photos = in.createTypedArrayList(PhotoGraph.CREATOR);
			return o;
		}

		public AlbumFolder[] newArray(int size) {
			return new AlbumFolder[size];
		}
	};
}
