/*
 * Turns a paged JSON response of club messages into a list of LeaveWord objects, each carrying its
 * nested replies as LeaveWordReply objects. The page total and page number go into the inherited
 * totalSize and curPage fields. The club id and name are read once and copied onto every message.
 * Messages keep the order of the "data" array, and replies keep the order of "replays".
 */
package cn.com.zalmelia.android.browser.parser;

import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWord;
import cn.com.zalmelia.android.browser.module.personal.myleavemessage.LeaveWordReply;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveWordListParser extends BaseParser
{
    public List<LeaveWord> parseCommentList(JSONObject obj)
    {
        // Stays null until the error check passes, so a response flagged by isError, or one that
        // throws before the list is created, yields null rather than an empty list.
        List<LeaveWord> leaveWordList = null;
        try
        {
            if (isError(obj))
            {
                return null;
            }
            // These inherited fields are set before the items are read, so they hold the new page
            // values even if reading the items fails later.
            totalSize = obj.optInt("total");
            curPage = obj.optInt("pageNo");
            long clubId = obj.optLong("clubId");
            String clubName = obj.optString("clubName"); // 俱乐部名称
            JSONArray ja = obj.optJSONArray("data");
            leaveWordList = new ArrayList<LeaveWord>();
            JSONObject jo;
            for (int i = 0; i < ja.length(); i++)
            {
                jo = ja.optJSONObject(i);
                LeaveWord leaveWord = new LeaveWord();
                leaveWord.setClubId(clubId);
                leaveWord.setClubName(clubName);
                leaveWord.setLeaveWordId(jo.optLong("msgId"));
                leaveWord.setImage1big(jo.optString("image1big"));
                leaveWord.setImage2small(jo.optString("image2small"));
                leaveWord.setImage1small(jo.optString("image1small"));
                leaveWord.setCreateAt(jo.optLong("createAt"));
                leaveWord.setImage2big(jo.optString("image2big"));
                // The user id is read as a number and turned into text, so a missing or
                // non-numeric id becomes "0"; replyUserId below is read as text instead.
                leaveWord.setUserId(String.valueOf(jo.optInt("userId")));
                leaveWord.setUserName(jo.optString("userName"));
                leaveWord.setTitle(jo.optString("msg"));
                
                JSONArray ja2 = jo.optJSONArray("replays");
                // A message without a "replays" array never has setReplayList called, while an
                // empty array sets an empty list.
                if (ja2 != null)
                {
                    ArrayList<LeaveWordReply> subList = new ArrayList<LeaveWordReply>();
                    for (int j = 0; j < ja2.length(); j++)
                    {
                        LeaveWordReply leaveWordReply = new LeaveWordReply();
                        JSONObject joo = ja2.optJSONObject(j);
                        leaveWordReply.setReplyId(String.valueOf(joo.optInt("replayId")));
                        leaveWordReply.setReplyUserId(joo.optString("replyUserId"));
                        leaveWordReply.setReplyName(joo.optString("replayName"));
                        leaveWordReply.setReplyContent(joo.optString("replayContent"));
                        leaveWordReply.setCreateAt(joo.optLong("createAt"));
                        leaveWordReply.setImage1big(joo.optString("image1big"));
                        leaveWordReply.setImage2big(joo.optString("image2big"));
                        leaveWordReply.setImage1small(joo.optString("image1small"));
                        leaveWordReply.setImage2small(joo.optString("image2small"));
                        subList.add(leaveWordReply);
                    }
                    leaveWord.setReplayList(subList);
                }
                
                leaveWordList.add(leaveWord);
            }
        }
        catch (Exception e)
        {
            // Any failure is only printed and the list built so far is returned, so an error
            // partway through the array gives a partial list.
            e.printStackTrace();
        }
        return leaveWordList;
    }
}
