/*
 * A Serializable bean for a car club. It carries the club profile, statistics and ranks, brand and
 * region, a mailing address block, and the current user's member details. It is filled only
 * through setters and read through matching getters, with no logic between fields. Text fields
 * start as "", and numeric fields start as 0.
 */
package cn.com.zalmelia.android.browser.model;

import java.io.Serializable;

/**
 * 车友会。Serializable: 以 "club"、"club_bean" 在 Intent 中传递。
 * 列表接口只填一部分字段；已加入车友会接口另带地址、会员资料和 adminType (0 会员, 1 副会长, 2 会长)。
 * 文字字段初始为 ""，接口没给的字段读出 "" 而不是 null。
 */
public class AutoClub implements Serializable {

	/**
	 * This stays fixed so instances serialized with the same field layout can be read back;
	 * renaming or retyping fields changes the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Zero is the default when the source never sets an id; nothing here rejects 0 or negative
	 * ids.
	 */
	private long clubId;
	/**
	 * The "" defaults only hold until a setter runs. Every setter stores its argument unchanged,
	 * including null.
	 */
	private String clubName = "";
	private String clubDomain = "";
	private String logoUrl = "";
	private String introduce = "";
	private String announcement = "";
	/**
	 * totalOilPoint is a long, while level below is an int.
	 */
	private long totalOilPoint;
	private int level;
	/**
	 * levelName is kept separately from level, and nothing here keeps the two in step.
	 */
	private String levelName = "";
	/**
	 * memberNum is an int, while vipNum further down is a long.
	 */
	private int memberNum;
	private long commentSum;
	private long topicNum;
	private int activeSum;
	/**
	 * albumSum and photoSum are independent counters; nothing checks one against the other.
	 */
	private int albumSum;
	private int photoSum;
	private String latestActiveName = "";
	/**
	 * regionRank and countryrank are separate values; each stays 0 until its setter is called.
	 */
	private long regionRank;
	private long countryrank;
	private long vipNum;
	/**
	 * memberId is separate from clubId and from the user fields below.
	 */
	private long memberId;
	/**
	 * Brand and series are each stored as an id plus a name pair, which setters must fill together
	 * to stay consistent.
	 */
	private long brandId;
	private String brandName = "";
	private long seriesId;
	private String seriesName = "";
	/**
	 * The club's own province and city, each an id plus a name, are distinct from the addr* and
	 * user* location fields.
	 */
	private long provinceId;
	private String provinceName = "";
	private long cityId;
	private String cityName = "";
	/**
	 * The addr* fields form one mailing address block: phone, recipient name, province, city,
	 * detail and postcode.
	 */
	private String addrPhoneNum = "";
	private String addrUserName = "";
	private long addrProvinceId;
	private String addrProvinceName = "";
	private long addrCityId;
	private String addrCityName = "";
	private String addrDetail = "";
	private String addrPostCode = "";
	/**
	 * adminType stays 0 unless set, which is the plain member value.
	 */
	private int adminType;
	/**
	 * The user* fields describe the current user's membership record and are plain text apart from
	 * userGender.
	 */
	private String userName = "";
	private String userNickName = "";
	private String userPhone = "";
	private String userCar = "";
	private String userProvince = "";
	private String userCity = "";
	/**
	 * userGender is an int defaulting to 0; its other values are not defined in this class.
	 */
	private int userGender;

	public long getClubId() {
		return clubId;
	}

	public void setClubId(long clubId) {
		this.clubId = clubId;
	}

	public String getClubName() {
		return clubName;
	}

	/**
	 * Passing null here replaces the "" default, so getClubName can then return null.
	 */
	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public String getClubDomain() {
		return clubDomain;
	}

	public void setClubDomain(String clubDomain) {
		this.clubDomain = clubDomain;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public long getTotalOilPoint() {
		return totalOilPoint;
	}

	public void setTotalOilPoint(long totalOilPoint) {
		this.totalOilPoint = totalOilPoint;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public int getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}

	public long getCommentSum() {
		return commentSum;
	}

	public void setCommentSum(long commentSum) {
		this.commentSum = commentSum;
	}

	public long getTopicNum() {
		return topicNum;
	}

	public void setTopicNum(long topicNum) {
		this.topicNum = topicNum;
	}

	public int getActiveSum() {
		return activeSum;
	}

	public void setActiveSum(int activeSum) {
		this.activeSum = activeSum;
	}

	public int getAlbumSum() {
		return albumSum;
	}

	public void setAlbumSum(int albumSum) {
		this.albumSum = albumSum;
	}

	public int getPhotoSum() {
		return photoSum;
	}

	public void setPhotoSum(int photoSum) {
		this.photoSum = photoSum;
	}

	public String getLatestActiveName() {
		return latestActiveName;
	}

	public void setLatestActiveName(String latestActiveName) {
		this.latestActiveName = latestActiveName;
	}

	public long getRegionRank() {
		return regionRank;
	}

	public void setRegionRank(long regionRank) {
		this.regionRank = regionRank;
	}

	/**
	 * Returns the national rank as set, or 0 if it was never set.
	 */
	public long getCountryrank() {
		return countryrank;
	}

	public void setCountryrank(long countryrank) {
		this.countryrank = countryrank;
	}

	public long getVipNum() {
		return vipNum;
	}

	public void setVipNum(long vipNum) {
		this.vipNum = vipNum;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public long getBrandId() {
		return brandId;
	}

	public void setBrandId(long brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public long getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(long seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(long provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAddrPhoneNum() {
		return addrPhoneNum;
	}

	public void setAddrPhoneNum(String addrPhoneNum) {
		this.addrPhoneNum = addrPhoneNum;
	}

	public String getAddrUserName() {
		return addrUserName;
	}

	public void setAddrUserName(String addrUserName) {
		this.addrUserName = addrUserName;
	}

	public long getAddrProvinceId() {
		return addrProvinceId;
	}

	public void setAddrProvinceId(long addrProvinceId) {
		this.addrProvinceId = addrProvinceId;
	}

	public String getAddrProvinceName() {
		return addrProvinceName;
	}

	public void setAddrProvinceName(String addrProvinceName) {
		this.addrProvinceName = addrProvinceName;
	}

	public long getAddrCityId() {
		return addrCityId;
	}

	public void setAddrCityId(long addrCityId) {
		this.addrCityId = addrCityId;
	}

	public String getAddrCityName() {
		return addrCityName;
	}

	public void setAddrCityName(String addrCityName) {
		this.addrCityName = addrCityName;
	}

	public String getAddrDetail() {
		return addrDetail;
	}

	public void setAddrDetail(String addrDetail) {
		this.addrDetail = addrDetail;
	}

	public String getAddrPostCode() {
		return addrPostCode;
	}

	public void setAddrPostCode(String addrPostCode) {
		this.addrPostCode = addrPostCode;
	}

	public int getAdminType() {
		return adminType;
	}

	/**
	 * No range check is made, so values outside 0 to 2 are stored as given.
	 */
	public void setAdminType(int adminType) {
		this.adminType = adminType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserCar() {
		return userCar;
	}

	public void setUserCar(String userCar) {
		this.userCar = userCar;
	}

	public String getUserProvince() {
		return userProvince;
	}

	public void setUserProvince(String userProvince) {
		this.userProvince = userProvince;
	}

	public String getUserCity() {
		return userCity;
	}

	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}

	public int getUserGender() {
		return userGender;
	}

	public void setUserGender(int userGender) {
		this.userGender = userGender;
	}
}
