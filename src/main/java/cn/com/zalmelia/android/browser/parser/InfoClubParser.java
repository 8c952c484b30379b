/*
 * Turns JSON responses about clubs into model objects: club lists, album folders with preview
 * photos, forums, check-in results, status messages and the located city. getInstance hands out
 * one shared instance. Each parse method reads only the JSONObject passed in and writes no field
 * of this class, so the calls can come in any order. Most list parsers follow one pattern: ask the
 * inherited isError about the root and return null if it reports an error, read the "data" array,
 * and build one model per element with org.json opt getters, which give 0, false or an empty
 * string for absent keys. They also catch any exception, so the caller gets whatever was built
 * before the failure.
 */
package cn.com.zalmelia.android.browser.parser;

import android.content.Context;
import android.util.Log;

import cn.com.zalmelia.android.browser.model.AlbumFolder;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.CheckInResult;
import cn.com.zalmelia.android.browser.model.City;
import cn.com.zalmelia.android.browser.model.ClubActive;
import cn.com.zalmelia.android.browser.model.ClubNews;
import cn.com.zalmelia.android.browser.model.Forum;
import cn.com.zalmelia.android.browser.model.PhotoGraph;
import cn.com.zalmelia.android.browser.model.Province;
import cn.com.zalmelia.android.browser.model.ResultMessage;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWord;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWordReply;
import cn.com.fentara.common.android.utils.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @apiNote 车友会信息Parser
 */
public class InfoClubParser extends BaseParser{

    /**
     * Simple class name, used as the tag for the Log and Logs calls below.
     */
    private static final String TAG = InfoClubParser.class.getSimpleName();

    /**
     * The Context given to the first getInstance call, kept for as long as the shared instance
     * lives.
     */
    private Context mContext = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private InfoClubParser(Context context){
        mContext = context;
    }


    /**
     * Created lazily on the first getInstance call; it is public and not final, so other code can
     * also replace or clear it.
     */
    public static InfoClubParser instance = null;

    /**
     * Creates the parser on the first call and returns that same object afterwards; while instance
     * is non-null the context argument is ignored, so the parser keeps whichever context it got
     * first.
     */
    public static InfoClubParser getInstance(Context context) {
        if(instance == null)
            instance = new InfoClubParser(context);

        return instance;
    }

    /**
     * 解析已加入的车友会列表
     *
     * @param root Json Object
     * @return 加入的车友会列表
     */
    public List<AutoClub> parseJoinedClubList(JSONObject root) {
        // Stays null when isError reports an error or there is no "data" array; an array with no
        // elements gives an empty list.
        List<AutoClub> clubList = null;
        try {
            if (isError(root))
                return null;

            JSONArray ja = root.optJSONArray("data");
            if (ja != null) {
                clubList = new ArrayList<AutoClub>();

                for (int i = 0; i < ja.length(); i++) {
                    AutoClub club = new AutoClub();
                    // getJSONObject throws for an element that is not an object; the catch then
                    // returns the clubs parsed from the earlier elements.
                    JSONObject jo = ja.getJSONObject(i);
                    club.setClubId(jo.optLong("clubId"));
                    club.setClubName(jo.optString("name"));
                    club.setLogoUrl(jo.optString("logo"));
                    club.setIntroduce(jo.optString("introduce"));
                    club.setBrandId(jo.optLong("brandId"));
                    club.setBrandName(jo.optString("brandName"));
                    club.setSeriesId(jo.optLong("seriesId"));
                    club.setSeriesName(jo.optString("seriesName"));
                    club.setCityId(jo.optLong("cityId"));
                    club.setCityName(jo.optString("cityName"));
                    club.setProvinceId(jo.optLong("provinceId"));
                    club.setProvinceName(jo.optString("provinceName"));
                    // Keys are read exactly as spelled, e.g. "reginRank" and "userGener"; a
                    // different spelling makes the opt getters quietly return 0 or an empty
                    // string.
                    club.setCountryrank(jo.optLong("rank"));
                    club.setRegionRank(jo.optLong("reginRank"));
                    club.setMemberNum(jo.optInt("memberNum"));
                    club.setVipNum(jo.optLong("vipNum"));
                    club.setTotalOilPoint(jo.optLong("totalPetrol"));
                    club.setLevel(jo.optInt("level"));

                    club.setAddrPhoneNum(jo.optString("provinceName"));
                    club.setAddrUserName(jo.optString("provinceName"));
                    // The address province and city come from the same provinceId, provinceName,
                    // cityId and cityName keys that filled the club's location above.
                    club.setAddrProvinceId(jo.optLong("provinceId"));
                    club.setAddrProvinceName(jo.optString("provinceName"));
                    club.setAddrCityId(jo.optLong("cityId"));
                    club.setAddrCityName(jo.optString("cityName"));
                    club.setAddrDetail(jo.optString("addressDetail"));
                    club.setAddrPostCode(jo.optString("addressPostcode"));
                    club.setAdminType(jo.optInt("adminType"));
                    club.setClubDomain(jo.optString("clubUrl"));
                    club.setMemberId(jo.optLong("memberId"));
                    club.setUserName(jo.optString("userName"));
                    club.setUserNickName(jo.optString("userNikeName"));
                    club.setUserPhone(jo.optString("userPhone"));
                    club.setUserCar(jo.optString("userCar"));
                    club.setUserProvince(jo.optString("userProvince"));
                    club.setUserCity(jo.optString("userCity"));
                    club.setUserGender(jo.optInt("userGener"));

                    clubList.add(club);
                }
            }
        } catch (Exception e) {
            // The exception is swallowed, so this method never throws: clubList keeps the entries
            // added before the failure, or stays null if the failure came before the array was
            // read.
            e.printStackTrace();
        }

        return clubList;
    }

    /**
     * 解析车友会列表
     *
     * @param root Json Object
     * @return 车友会列表
     */
    public List<AutoClub> parseClubList(JSONObject root) {
        // Same return rules as parseJoinedClubList: null on an error root or a missing "data"
        // array, empty for an empty array, partial if an element fails.
        List<AutoClub> clubList = null;
        try {
            if (isError(root))
                return null;
            String userId = root.optString("userId");

            JSONArray ja = root.optJSONArray("data");
            if (ja != null) {
                clubList = new ArrayList<AutoClub>();

                for (int i = 0; i < ja.length(); i++) {
                    // optJSONObject returns null for an element that is not an object; the next
                    // call on jo then throws NullPointerException, and the catch returns the clubs
                    // built before it.
                    JSONObject jo = ja.optJSONObject(i);
                    AutoClub club = new AutoClub();
                    club.setLogoUrl(jo.optString("logo"));
                    club.setAnnouncement(jo.optString("announcement"));
                    // This response gives the member count under "memberSum", while the
                    // joined-club response uses "memberNum"; the same AutoClub setter is fed from
                    // a different key in each response.
                    club.setMemberNum(jo.optInt("memberSum"));
                    club.setCityName(jo.optString("cityName"));
                    club.setCommentSum(jo.optLong("commentSum"));
                    club.setIntroduce(jo.optString("introduce"));
                    club.setProvinceName(jo.optString("provinceName"));
                    club.setTopicNum(jo.optLong("topicSum"));
                    club.setTotalOilPoint(jo.optLong("totalPetrol"));
                    club.setClubId(jo.optLong("clubId"));
                    club.setLevel(jo.optInt("level"));
                    club.setSeriesName(jo.optString("seriesName"));
                    club.setRegionRank(jo.optLong("reginRank"));
                    club.setActiveSum(jo.optInt("activitySum"));
                    club.setClubName(jo.optString("name"));
                    club.setLevelName(jo.optString("levelName"));
                    club.setAlbumSum(jo.optInt("albumSum"));
                    club.setLatestActiveName(jo.optString("activityName"));
                    club.setBrandName(jo.optString("brandName"));
                    club.setPhotoSum(jo.optInt("photoSum"));
                    club.setClubDomain(jo.optString("clubUrl"));
                    club.setMemberId(jo.optLong("memberId"));
                    clubList.add(club);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clubList;
    }

    /**
     * 解析车友会资讯
     * 											废弃，没有地方使用
     */
    @Deprecated
    private List<ClubNews> parseClubNewsList(JSONObject root) {
        List<ClubNews> newsList = null;
        try {
            if (isError(root))
                return null;
            // The club id is read once from the root, so every ClubNews in the list gets the same
            // club.
            long clubId = root.optLong("clubId");
            JSONArray ja = root.optJSONArray("data");
            if (ja != null) {
                newsList = new ArrayList<ClubNews>();

                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    ClubNews news = new ClubNews();
                    news.setClubId(clubId);
                    news.setPubTime(jo.optLong("pubTime"));
                    news.setTitle(jo.optString("topicTitle"));
                    news.setForumName(jo.optString("forumName"));
                    news.setPick(jo.optBoolean("isPick"));
                    news.setAuthorId(jo.optLong("authorId"));
                    news.setAuthorName(jo.optString("authorName"));
                    // The image flag and the three image URLs are stored independently; the URLs
                    // are read whatever "isHasImg" says, and are empty strings when absent.
                    news.setHasPic(jo.optBoolean("isHasImg"));
                    news.setImg1Url(jo.optString("image1"));
                    news.setImg2Url(jo.optString("image2"));
                    news.setImg3Url(jo.optString("image3"));
                    news.setContributionOilPoint(jo.optInt("contribution"));
                    news.setTopicId(jo.optLong("topicId"));
                    news.setAuthorAvatar(jo.optString("authorPhoto"));
                    news.setForumId(jo.optLong("forumId"));
                    news.setRecommend(jo.optBoolean("isRecommend"));

                    newsList.add(news);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return newsList;
    }

    /**
     * 解析相册夹列表
     *
     * @param root Json Object
     * @return 相册夹列表
     */
    public List<AlbumFolder> parseAlbumFolderList(JSONObject root) {
        List<AlbumFolder> albumList = null;
        List<PhotoGraph> photos = null;
        try {
            if (isError(root))
                return null;
            // The club id and name sit at the root and are copied into every folder.
            long clubId = root.optLong("clubId");
            String clubName = root.optString("clubName");
            JSONArray ja = root.optJSONArray("data");
            if (ja != null) {
                albumList = new ArrayList<AlbumFolder>();

                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    AlbumFolder folder = new AlbumFolder();
                    folder.setClubId(clubId);
                    folder.setClubName(clubName);
                    folder.setAlbunName(jo.optString("albumName"));
                    folder.setAlbumId(jo.optLong("albumId"));
                    // The picture count comes from "photoSize" and is not taken from the length of
                    // the "photos" array, so the two can differ.
                    folder.setPicNum(jo.optInt("photoSize"));

                    // Cleared for every folder, so a folder without a "photos" array does not
                    // inherit the previous folder's list.
                    photos = null;
                    JSONArray jaa = jo.optJSONArray("photos");
                    if (jaa != null) {
                        photos = new ArrayList<PhotoGraph>();
                        for (int j = 0; j < jaa.length(); j++) {
                            JSONObject joo = jaa.optJSONObject(j);
                            PhotoGraph bean = new PhotoGraph();
                            bean.setSmallUrl(joo.optString("urlsmall"));
                            bean.setBigUrl(joo.optString("urlbig"));
                            photos.add(bean);
                        }
                    }
                    // setPhotos runs only when the array was present. For example, folder A with
                    // two photo entries gets a list of 2, folder B with no "photos" key keeps its
                    // default, and an empty array gives an empty list.
                    if (photos != null)
                        folder.setPhotos(photos);
                    albumList.add(folder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return albumList;
    }

    /**
     * 解析相册中的照片列表
     * 											废弃，没有地方使用
     */
    @Deprecated
    private List<PhotoGraph> parseAlbumPhotos(JSONObject root) {
        List<PhotoGraph> list = null;

        try {
            if (isError(root))
                return null;
            // The album id and name come from the root and are stamped onto every photo.
            long albumId = root.optLong("albumId");
            String albumName = root.optString("albumName");
            JSONArray ja = root.optJSONArray("data");
            if (ja != null) {
                list = new ArrayList<PhotoGraph>();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    PhotoGraph bean = new PhotoGraph();
                    bean.setAlbumId(albumId);
                    bean.setAlbumName(albumName);
                    bean.setSmallUrl(jo.optString("urlsmall"));
                    bean.setBigUrl(jo.optString("urlbig"));
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 解析同步后的相册夹信息
     *
     * @param root Json Object
     * @return 返回Code,Desc,albumId
     */
    public ResultMessage parseCodeMessage(JSONObject root) {
        // Always returns a non-null message and makes no isError check; absent keys leave code 0,
        // an empty desc and albumId 0.
        ResultMessage msg = new ResultMessage();

        try {
            // Reads the "code"/"message" pair, whereas parseResultMessage reads "status"/"desc"
            // into the same fields.
            msg.setCode(root.optInt("code"));
            msg.setDesc(root.optString("message"));
            msg.setAlbumId(root.optLong("albumId"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * 解析车友会活动列表
     *
     * @param root Json Object
     * @return 车友会活动列表
     * 				废弃，没有地方使用
     */
    @Deprecated
    private List<ClubActive> parseClubActiveList(JSONObject root) {
        List<ClubActive> activeList = null;
        try {
            if (isError(root))
                return null;

            Long clubId = root.optLong("clubId");
            String clubName = root.optString("clubName");
            JSONArray ja = root.optJSONArray("data");
            if (ja != null) {
                activeList = new ArrayList<ClubActive>();
                for (int i = 0; i < ja.length(); i++) {
                    ClubActive active = new ClubActive();
                    JSONObject jo = ja.getJSONObject(i);
                    if (jo == null)
                        break;

                    // The club id and name come from the root and are shared by every activity in
                    // the list.
                    active.setClubId(clubId);
                    active.setClubName(clubName);
                    active.setActiveId(jo.optLong("activityId"));
                    active.setTitle(jo.optString("title"));
                    // The times are read as raw longs from "signupDate", "end" and "begin"; an
                    // absent key gives 0.
                    active.setSignUpEndTime(jo.optLong("signupDate"));
                    active.setJoined(jo.optBoolean("isSignUp"));
                    active.setEndTime(jo.optLong("end"));
                    active.setStartTime(jo.optLong("begin"));
                    activeList.add(active);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return activeList;
    }

    /**
     * Copies the "status"/"desc" pair into a ResultMessage; it always returns an object, with code
     * 0 and an empty desc when the keys are absent.
     */
    public ResultMessage parseResultMessage(JSONObject root) {
        ResultMessage msg = new ResultMessage();

        try {
            msg.setCode(root.optInt("status"));
            msg.setDesc(root.optString("desc"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * 解析车友会留言
     *
     * @param root Json Type
     * @return 车友会留言列表
     * 						废弃，没有地方使用
     */
    @Deprecated
    private List<LeaveWord> parseCommentList(JSONObject root) {
        ArrayList<LeaveWord> list = null;

        try {
            if (isError(root))
                return null;

            // The club id and name come from the root and are copied into every LeaveWord.
            long clubId = root.optLong("clubId");
            String clubName = root.optString("clubName");

            JSONArray ja = root.optJSONArray("data");
            // The list is created before ja is read, and ja is not null-checked; when "data" is
            // absent, ja.length() throws NullPointerException, the catch absorbs it, and the empty
            // list is returned instead of null.
            list = new ArrayList<LeaveWord>();

            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.optJSONObject(i);

                LeaveWord leaveWord = new LeaveWord();
                leaveWord.setClubId(clubId);
                leaveWord.setClubName(clubName);

                leaveWord.setImage1big(jo.optString("image1big"));
                leaveWord.setImage2small(jo.optString("image2small"));
                leaveWord.setImage1small(jo.optString("image1small"));
                leaveWord.setCreateAt(jo.optLong("createAt"));
                leaveWord.setImage2big(jo.optString("image2big"));
                // userId is read as an int and turned into text, e.g. 1024 becomes "1024"; an
                // absent key gives "0".
                leaveWord.setUserId(String.valueOf(jo.optInt("userId")));
                leaveWord.setUserName(jo.optString("userName"));
                leaveWord.setTitle(jo.optString("msg"));

                // Replies come from the "replays" key, with "replayId", "replayName" and
                // "replayContent" inside each reply; the reply list is set only when that array
                // exists.
                JSONArray ja2 = jo.optJSONArray("replays");
                if (ja2 != null) {
                    ArrayList<LeaveWordReply> subList = new ArrayList<LeaveWordReply>();
                    for (int j = 0; j < ja2.length(); j++) {
                        LeaveWordReply reply = new LeaveWordReply();
                        JSONObject joo = ja2.optJSONObject(j);
                        reply.setReplyId(String.valueOf(joo.optInt("replayId")));
                        reply.setReplyName(joo.optString("replayName"));
                        reply.setReplyContent(joo.optString("replayContent"));
                        reply.setCreateAt(joo.optLong("createAt"));
                        reply.setImage1big(joo.optString("image1big"));
                        reply.setImage2big(joo.optString("image2big"));
                        reply.setImage1small(joo.optString("image1small"));
                        reply.setImage2small(joo.optString("image2small"));
                        subList.add(reply);
                    }
                    leaveWord.setReplayList(subList);
                }

                list.add(leaveWord);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public CheckInResult parseCheckInResult(JSONObject root) {
        // Null when isError reports an error; otherwise a non-null result, even if parsing the
        // nested counters fails.
        CheckInResult result = null;
        try {
            if (isError(root)) {
                result = null;
            } else {
                result = new CheckInResult();
                result.setCode(root.optInt("status"));
                result.setMessage(root.optString("desc"));
                // For status 0, desc is itself JSON text holding the counters. For example, desc
                // {"continuousCheckIns":3,"totalCheckIns":10,"petrol":5} gives 3 consecutive
                // check-ins, 10 in total and 5 points per check-in. Any other status keeps desc as
                // a plain message.
                if (result.getCode() == 0) {
                    // If desc is not valid JSON this constructor throws JSONException; the catch
                    // returns the result with code and message set and the counters left at their
                    // defaults.
                    JSONObject jo = new JSONObject(result.getMessage());
                    if (jo != null) {
                        result.setContinuousCheckNum(jo
                                .optInt("continuousCheckIns"));
                        result.setTotalCheckNum(jo.optInt("totalCheckIns"));
                        result.setPlusOilPoitPerCheck(jo.optInt("petrol"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据车友会id,获取对应车友会热门论坛列表
     */
    public List<Forum> parseClubHotForumList(JSONObject root) {
        // Null on an error root or a missing "data" array; partial if an element fails.
        List<Forum> list = null;
        try {
            if (isError(root))
                return null;

            JSONArray ja = root.optJSONArray("data");
            if (ja != null) {
                list = new ArrayList<Forum>();
                for (int i = 0; i < ja.length(); i++) {
                    Forum bean = new Forum();
                    JSONObject jo = ja.optJSONObject(i);
                    // optString turns a numeric forumId into text, e.g. 12 becomes "12", before it
                    // is stored as pid.
                    bean.setPid(jo.optString("forumId"));
                    // Hot forums use "lastTopicName" and "name", while parseClubGerneralForumList
                    // fills the same Forum fields from "lastTopicTitle" and "forumName".
                    bean.setLatestTopicTitle(jo.optString("lastTopicName"));
                    bean.setLogo(jo.optString("logo"));
                    bean.setPname(jo.optString("name"));
                    bean.setTodayPostCount(jo.optInt("todaypostcount"));

                    list.add(bean);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据车友会id,获取对应球迷汇所有主题版块列表
     */
    public List<Forum> parseClubGerneralForumList(JSONObject root) {
        // Starts as an empty list, so a missing "data" array returns an empty list rather than
        // null; only an error root gives null.
        List<Forum> list = new ArrayList<Forum>();
        try {
            if (isError(root))
                return null;

            JSONArray ja = root.optJSONArray("data");
            if (ja != null) {
                Forum bean = null;
                for (int i = 0; i < ja.length(); i++) {
                    bean = new Forum();
                    JSONObject jo = ja.optJSONObject(i);
                    bean.setPid(jo.optString("forumId"));
                    bean.setLatestTopicTitle(jo.optString("lastTopicTitle"));
                    bean.setLogo(jo.optString("logo"));
                    bean.setPname(jo.optString("forumName"));
                    bean.setTodayPostCount(jo.optInt("todaypostcount"));
                    list.add(bean);
                }
                // Logs only the last forum's logo; bean stays null for an empty array, so nothing
                // is logged then.
                if (bean != null)
                    Log.d(TAG, "bean.getLogo() = " + bean.getLogo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析论坛相关的车友会列表
     */
    @Deprecated
    private List<AutoClub> parseForumRelatedClubList(JSONObject root) {
        List<AutoClub> list = null;

        // Logs the raw response and the isError result before parsing; these calls sit outside the
        // try, so anything they throw, such as on a null root, reaches the caller.
        Logs.d(TAG, root.toString());
        Logs.d(TAG, isError(root) +"");
        try {
            if (isError(root))
                return null;

            JSONArray ja = root.optJSONArray("data");
            if (ja != null) {
                list = new ArrayList<AutoClub>();
                for (int i = 0; i < ja.length(); i++) {
                    AutoClub bean = new AutoClub();
                    JSONObject jo = ja.optJSONObject(i);
                    bean.setLogoUrl(jo.optString("logo"));
                    bean.setAnnouncement(jo.optString("announcement"));
                    bean.setMemberNum(jo.optInt("memberSum"));
                    bean.setCityName(jo.optString("cityName"));
                    bean.setCommentSum(jo.optLong("commentSum"));
                    bean.setIntroduce(jo.optString("introduce"));
                    bean.setProvinceName(jo.optString("provinceName"));
                    bean.setTopicNum(jo.optLong("topicSum"));
                    bean.setTotalOilPoint(jo.optLong("totalPetrol"));
                    bean.setClubId(jo.optLong("clubId"));
                    bean.setLevel(jo.optInt("level"));
                    bean.setSeriesName(jo.optString("seriesName"));
                    // This variant reads "regionRank" and "clubName", where parseClubList reads
                    // "reginRank" and "name" for the same fields.
                    bean.setRegionRank(jo.optLong("regionRank"));
                    bean.setActiveSum(jo.optInt("activitySum"));
                    bean.setClubName(jo.optString("clubName"));
                    bean.setLevelName(jo.optString("levelName"));
                    bean.setAlbumSum(jo.optInt("albumSum"));
                    bean.setLatestActiveName(jo.optString("activityName"));
                    bean.setClubDomain(jo.optString("clubUrl"));
                    bean.setMemberId(jo.optLong("memberId"));

                    list.add(bean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Besides the stack trace, writes the exception text through Logs under this class's
            // tag.
            Logs.e(TAG, e.toString());
        }

        return list;
    }

	/*
	 * 球迷汇排行榜列表解析
	 *
	 */
    public List<AutoClub> parseRankClubList(JSONObject root) {
        // Uses the same key mapping as parseForumRelatedClubList ("regionRank", "clubName",
        // "memberSum"); null on an error root or missing "data", partial if an element fails.
        List<AutoClub> list = null;
        try {
            if (isError(root))
                return null;

            JSONArray ja = root.optJSONArray("data");
            if (ja != null) {
                list = new ArrayList<AutoClub>();
                for (int i = 0; i < ja.length(); i++) {
                    AutoClub bean = new AutoClub();
                    JSONObject jo = ja.optJSONObject(i);
                    bean.setLogoUrl(jo.optString("logo"));
                    bean.setAnnouncement(jo.optString("announcement"));
                    bean.setMemberNum(jo.optInt("memberSum"));
                    bean.setCityName(jo.optString("cityName"));
                    bean.setCommentSum(jo.optLong("commentSum"));
                    bean.setIntroduce(jo.optString("introduce"));
                    bean.setProvinceName(jo.optString("provinceName"));
                    bean.setTopicNum(jo.optLong("topicSum"));
                    bean.setTotalOilPoint(jo.optLong("totalPetrol"));
                    bean.setClubId(jo.optLong("clubId"));
                    bean.setLevel(jo.optInt("level"));
                    bean.setSeriesName(jo.optString("seriesName"));
                    bean.setRegionRank(jo.optLong("regionRank"));
                    bean.setActiveSum(jo.optInt("activitySum"));
                    bean.setClubName(jo.optString("clubName"));
                    bean.setLevelName(jo.optString("levelName"));
                    bean.setAlbumSum(jo.optInt("albumSum"));
                    bean.setLatestActiveName(jo.optString("activityName"));
                    bean.setClubDomain(jo.optString("clubUrl"));
                    bean.setMemberId(jo.optLong("memberId"));

                    list.add(bean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 解析省份列表
     *
     * @param root Json Object
     * @return 省份列表
     * 	 					废弃，没有地方使用
     */
    @Deprecated
    private List<Province> parseProvinceList(JSONObject root) {
        return null;
    }

    /**
     * 定位当前城市并解析其相关信息
     *
     * @param root Json Object
     * @return 城市信息
     */
    public City parseCityBean(JSONObject root) {
        // Has no try/catch, unlike the list parsers; returns null on an error root, otherwise a
        // City built from top-level keys.
        City city = null;
        if (isError(root))
            return null;

        city = new City();

        // The province fields come from "areaCode"/"areaName" and the city fields from
        // "cityCode"/"cityName", all kept as strings; absent keys give empty strings.
        city.setProvId(root.optString("areaCode"));
        city.setProvName(root.optString("areaName"));
        city.setCityId(root.optString("cityCode"));
        city.setCityName(root.optString("cityName"));

        // The "ip" value is stored with the city.
        city.setCityIP(root.optString("ip"));

        return city;
    }

}
