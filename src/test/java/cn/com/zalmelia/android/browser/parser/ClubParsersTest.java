/*
 * Feeds club responses to the parsers as JSON literals and checks how each key lands on the model,
 * including defaults for missing keys and null results. org.json reads these literals with
 * unquoted keys and single-quoted strings as the lenient JSONObject parser allows. Models that
 * screens pass on are sent through hop, which parcels an Intent and reads it back, so Serializable
 * and Parcelable extras are exercised for real. The plain Application in @Config keeps the app's
 * own Application class from starting.
 */
package cn.com.zalmelia.android.browser.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.zalmelia.android.browser.model.AlbumFolder;
import cn.com.zalmelia.android.browser.model.AutoClub;
import cn.com.zalmelia.android.browser.model.ClubActive;
import cn.com.zalmelia.android.browser.model.MemberInfo;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWord;

/** Club responses (JSON as the server sends it) read by the parsers, and the models' trip through Intent extras. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClubParsersTest {

	/**
	 * H is one hour in milliseconds and D one day: 24 × 3,600,000 = 86,400,000.
	 */
	private static final long H = 3600000L, D = 24 * H;

	/** As a screen hands extras to the next one: written to a Parcel and read back. */
	private static Intent hop(Intent in) {
		// Writing and reading a Parcel copies the extras as a screen change would, instead of
		// handing over the same objects.
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		// Rewinds to the start, or createFromParcel would read past the written data.
		p.setDataPosition(0);
		Intent out = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// Extras are unmarshalled lazily; without the test's class loader the app's model classes
		// could not be found when read.
		out.setExtrasClassLoader(ClubParsersTest.class.getClassLoader());
		return out;
	}

	/**
	 * Builds one activity item; for example, active(3, false, a, b, c) gives
	 * "{activityId:3,title:'a3',isSignUp:false,signupDate:a,beginDate:b,endDate:c}".
	 */
	private static String active(long id, boolean joined, long signup, long begin, long end) {
		return "{activityId:" + id + ",title:'a" + id + "',isSignUp:" + joined + ",signupDate:" + signup
				+ ",beginDate:" + begin + ",endDate:" + end + "}";
	}

	@Test
	public void activityStatusFollowsSignUpAndTimes() throws Exception {
		// Times are relative to now so the cases hold whenever the test runs: joined and ended,
		// joined and upcoming, not joined and under way, signup still to open, and signup closed
		// before the start.
		long now = System.currentTimeMillis();
		ActiveListParser parser = new ActiveListParser();
		List<ClubActive> list = parser.parseClubActiveList(new JSONObject("{total:25,pageNo:1,clubId:7,clubName:'c7',data:["
				+ active(1, true, now - 4 * D, now - 3 * D, now - 2 * D) + ","
				+ active(2, true, now + D, now + 2 * D, now + 3 * D) + ","
				+ active(3, false, now - D, now - H, now + D) + ","
				+ active(4, false, now + D, now + 2 * D, now + 3 * D) + ","
				+ active(5, false, now - H, now + 2 * D, now + 3 * D) + "]}"));
		// status[i] is the code expected for activity i + 1, in the order above.
		int[] status = { 4, 1, 0, 2, 3 };
		for (int i = 0; i < status.length; i++) {
			assertEquals("a" + (i + 1), list.get(i).getTitle());
			assertEquals("a" + (i + 1), status[i], list.get(i).getStatus());
			// clubId is read once from the response root and set on every item.
			assertEquals(7L, list.get(i).getClubId());
		}
		assertEquals(25, parser.getTotalSize());
		// The status computed during parsing must survive the trip through the Intent.
		ClubActive back = (ClubActive) hop(new Intent().putExtra("ClubActive_bean", list.get(1)))
				.getSerializableExtra("ClubActive_bean");
		assertEquals(2L, back.getActiveId());
		assertEquals(1, back.getStatus());
	}

	@Test
	public void clubListReadsItsKeysAndTravelsAsExtra() throws Exception {
		ForumRelatedClubListParser parser = new ForumRelatedClubListParser();
		// totalPetrol, 9876543210, does not fit in an int, so it has to be kept as a long.
		List<AutoClub> clubs = parser.parseForumRelatedClubList(new JSONObject("{total:12,pageNo:2,data:[{clubId:31,name:'北京车友会',"
				+ "memberSum:120,totalPetrol:9876543210,regionRank:3,commentSum:4,level:5,clubUrl:'bj',"
				+ "provinceName:'北京',cityName:'北京',seriesName:'A4L',activityName:'自驾游',memberId:77}]}"));
		assertEquals(12, parser.getTotalSize());
		assertEquals(2, parser.getCurPage());
		AutoClub club = (AutoClub) hop(new Intent().putExtra("club", clubs.get(0))).getSerializableExtra("club");
		assertEquals(31L, club.getClubId());
		assertEquals("北京车友会", club.getClubName());
		assertEquals(120, club.getMemberNum());
		assertEquals(9876543210L, club.getTotalOilPoint());
		assertEquals(3L, club.getRegionRank());
		assertEquals("bj", club.getClubDomain());
		assertEquals("自驾游", club.getLatestActiveName());
		assertEquals(77L, club.getMemberId());
		// A key absent from the response reads as the empty string rather than null.
		assertEquals("", club.getBrandName());
		// An error reply with no data key yields null instead of an empty list.
		assertNull(parser.parseForumRelatedClubList(new JSONObject("{code:1,message:'no'}")));
	}

	@Test
	public void joinedPeopleSurviveTheParcelableExtra() throws Exception {
		// The parser is a shared instance; parse stores the activity and its members in it for the
		// getters below.
		ActiveDetailAndJoinedPeopleParser parser = ActiveDetailAndJoinedPeopleParser.getInstance();
		parser.parse(new JSONObject("{activityId:9,title:'t',money:'50',place:'P',createBy:'B',adminType:2,data:["
				+ "{name:'n1',nickname:'k1',joinNum:2,phone:'p1',pic:'u1'},{name:'n2',joinNum:3}]}"));
		assertEquals("P", parser.getActive().getAddress());
		assertEquals("50", parser.getActive().getMoney());
		// putParcelableArrayListExtra needs an ArrayList, so the members are copied into one.
		ArrayList<MemberInfo> sent = new ArrayList<MemberInfo>(parser.getMebs());
		ArrayList<MemberInfo> got = hop(new Intent().putParcelableArrayListExtra("applyList", sent))
				.getParcelableArrayListExtra("applyList");
		assertEquals(2, got.size());
		assertEquals("n1", got.get(0).getUserName());
		assertEquals("k1", got.get(0).getNickName());
		assertEquals("p1", got.get(0).getPhoneNum());
		assertEquals("u1", got.get(0).getAvatarUrl());
		// Join counts 2 and 3 add to 5, so each member keeps its own count.
		assertEquals(5, got.get(0).getJoinNum() + got.get(1).getJoinNum());
		// The second member has no nickname key, which reads back as the empty string.
		assertEquals("", got.get(1).getNickName());
	}

	@Test
	public void leaveWordsKeepTheirReplies() throws Exception {
		List<LeaveWord> words = new LeaveWordListParser().parseCommentList(new JSONObject("{total:1,pageNo:1,clubId:3,"
				+ "clubName:'c',data:[{msgId:11,msg:'hi',userId:5,userName:'u',replays:["
				+ "{replayId:21,replyUserId:'6',replayName:'r',replayContent:'re'}]},{msgId:12,msg:'x'}]}"));
		assertEquals(2, words.size());
		assertEquals("hi", words.get(0).getTitle());
		assertEquals(1, words.get(0).getReplayList().size());
		assertEquals("21", words.get(0).getReplayList().get(0).getReplyId());
		assertEquals("re", words.get(0).getReplayList().get(0).getReplyContent());
		// An entry with no replays array gets a null list, not an empty one.
		assertNull(words.get(1).getReplayList());
	}

	/** An album whose entry has no photos array shows none of the album before it. */
	@Test
	public void albumWithoutPhotosKeepsNoneOfAnother() throws Exception {
		List<AlbumFolder> albums = InfoClubParser.getInstance(RuntimeEnvironment.getApplication()).parseAlbumFolderList(new JSONObject(
				"{clubId:1,clubName:'c',data:[{albumId:1,albumName:'a1',photoSize:1,photos:[{urlsmall:'s1',urlbig:'b1'}]},"
				+ "{albumId:2,albumName:'a2',photoSize:0}]}"));
		assertEquals(2, albums.size());
		assertEquals("b1", albums.get(0).getPhotos().get(0).getBigUrl());
		assertNull(albums.get(1).getPhotos());
	}
}
