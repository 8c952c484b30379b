/*
 * A Parcelable bean for a club member, applicant or activity sign-up. writeToParcel and
 * CREATOR.createFromParcel move the twelve fields in one fixed order.
 */
package cn.com.zalmelia.android.browser.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车友会会员、申请人或活动报名人。adminType: 0 会员, 1 副会长, 2 会长。
 * Parcelable: 申请人列表以 "applyList" 在 Intent 中传递。
 */
public class MemberInfo implements Parcelable {

	/**
	 * Ids are longs, and unlike in some other beans userId here is a long rather than a String.
	 */
	private long clubId;
	private long memberId;
	private long userId;
	private String userName = "";
	private String nickName = "";
	private String avatarUrl = "";
	private String phoneNum = "";
	private String vipInfo = "";
	private String province = "";
	private String city = "";
	private int adminType;
	/**
	 * joinNum is an int defaulting to 0.
	 */
	private int joinNum;

	public void setClubId(long clubId) {
		this.clubId = clubId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getVipInfo() {
		return vipInfo;
	}

	public void setVipInfo(String vipInfo) {
		this.vipInfo = vipInfo;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getAdminType() {
		return adminType;
	}

	public void setAdminType(int adminType) {
		this.adminType = adminType;
	}

	public int getJoinNum() {
		return joinNum;
	}

	public void setJoinNum(int joinNum) {
		this.joinNum = joinNum;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match createFromParcel exactly; a change on one side without the other
	 * shifts every later field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(clubId);
		dest.writeLong(memberId);
		dest.writeLong(userId);
		// writeString accepts null, and readString returns it as null, so a null set by a setter
		// survives the round trip.
		dest.writeString(userName);
		dest.writeString(nickName);
		dest.writeString(avatarUrl);
		dest.writeString(phoneNum);
		dest.writeString(vipInfo);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeInt(adminType);
		dest.writeInt(joinNum);
	}

	/**
	 * Each call to createFromParcel builds a new MemberInfo, so the receiver holds a separate
	 * copy.
	 */
	public static final Parcelable.Creator<MemberInfo> CREATOR = new Parcelable.Creator<MemberInfo>() {
		public MemberInfo createFromParcel(Parcel in) {
			MemberInfo o = new MemberInfo();
			o.clubId = in.readLong();
			o.memberId = in.readLong();
			o.userId = in.readLong();
			o.userName = in.readString();
			o.nickName = in.readString();
			o.avatarUrl = in.readString();
			o.phoneNum = in.readString();
			o.vipInfo = in.readString();
			o.province = in.readString();
			o.city = in.readString();
			o.adminType = in.readInt();
			o.joinNum = in.readInt();
			return o;
		}

		// newArray returns an array of nulls of the given size.
		public MemberInfo[] newArray(int size) {
			return new MemberInfo[size];
		}
	};
}
