/*
 * Turns org.json responses into forum models: getModel builds a ZalmeLiaPostsListModel for one
 * page of a post list, and the two nested classes parse category lists and search results.
 * getModel reads the page fields itself and hands the "topicList", "topTopics" and "forum" members
 * to private helpers. Each helper maps one JSON object to one model object through that object's
 * Builder. Absent keys fall back to the org.json opt defaults: 0 for numbers and the empty string
 * for strings. The topic, person, forum and top-topic helpers return null when their object is
 * missing, and the list helpers add such a null as an entry. Missing arrays are handled
 * differently: normal topics become an empty list, while top topics, categories and search topics
 * become null.
 */
package cn.com.fentara.android.browser.module.zalmelia.bbs.postlist;

import cn.com.fentara.android.browser.module.zalmelia.bbs.postlist.ZalmeLiaPostsListModel.Forum;
import cn.com.fentara.android.browser.module.zalmelia.bbs.postlist.ZalmeLiaPostsListModel.TopTopic;
import cn.com.fentara.android.browser.module.zalmelia.bbs.postlist.ZalmeLiaPostsListModel.Topic;
import cn.com.fentara.android.browser.module.zalmelia.bbs.search.ZalmeLiaSearchPostsModel;
import cn.com.fentara.android.browser.module.zalmelia.bbs.search.ZalmeLiaSearchPostsModel.SearchTopic;
import cn.com.fentara.android.browser.module.zalmelia.choice.CategoryModel;
import cn.com.fentara.android.browser.module.zalmelia.utils.DailySimpleUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于解析论坛主类逛帖子列表数据
 */
public class ZalmeLiaPostsListJsonParse {
    
    /**
     * Returns null when "forum" is absent or is not an object, and the model's forum then stays
     * null.
     */
    private static Forum getForum(JSONObject obj) {
        JSONObject forumObj = obj.optJSONObject("forum");
        if(forumObj == null) return null;
        Forum forum = new Forum.Builder()
                .setParentId(forumObj.optInt("parentId"))
                .setForumId(forumObj.optInt("forumId"))
                .setName(forumObj.optString("name"))
                .setFavoriteId(forumObj.optInt("favoriteId"))
                .setBbs(forumObj.optInt("bbs"))
                .getForum();
        return forum;
    }
    
    /**
     * Returns null only for a null input. Otherwise the model always has a non-null topic list,
     * which may be empty, while forum and top topics may be null. The three helper calls only read
     * obj, so their order does not matter.
     */
    public static ZalmeLiaPostsListModel getModel(JSONObject obj) {
        if(obj == null) return null;
        ZalmeLiaPostsListModel.Builder builder = new ZalmeLiaPostsListModel.Builder();
        List<ZalmeLiaPostsListModel.Topic> topicsList = getTopicsList(obj);
        Forum forum = getForum(obj);
        List<TopTopic> topTopicsList = getTopTopicsList(obj);
        // When pageNo, pageSize or total is missing it becomes 0, because optInt defaults to 0.
        builder.setTotal(obj.optInt("total"))
            .setPageNo(obj.optInt("pageNo"))
            .setPageSize(obj.optInt("pageSize"))
            .setTopicsList(topicsList)
            .setTopTopics(topTopicsList)
            .setForum(forum);
        return builder.getModel();
    }
    
    /**
     * Used for both "author" and "lastPoster". userId is read with optString, so a numeric id
     * becomes its text form and a missing one becomes the empty string.
     */
    private static ZalmeLiaPostsListModel.Topic.Person getPerson(JSONObject obj, String authorTag) {
        JSONObject authorObj =  obj.optJSONObject(authorTag);
        if(authorTag == null || authorObj == null) return null;
        ZalmeLiaPostsListModel.Topic.Person person = new ZalmeLiaPostsListModel.Topic.Person.Builder()
            .setName(authorObj.optString("name"))
            .setNickName(authorObj.optString("nickname"))
            .setUserId(authorObj.optString("userId"))
            .getPerson();
        return person;
    }
    
    /**
     * seq is the one-based position at which the model later places this topic among the normal
     * topics. A missing seq becomes 0, which never matches any position. The image URL is read
     * from the "image" key.
     */
    private static TopTopic getTopTopic(JSONObject obj) {
        if(obj == null) return null;
        TopTopic topTopic = new TopTopic.Builder()
            .setAuthor(obj.optString("author"))
            .setPubDate(obj.optString("pubDate"))
            .setTitle(obj.optString("title"))
            .setUpdateAt(obj.optLong("updateAt"))
            .setReplyCount(obj.optInt("replyCount"))
            .setTopicId(obj.optLong("topicId"))
            .setSeq(obj.optInt("seq"))
            .setImageUrl(obj.optString("image"))
            .setView(obj.optInt("view"))
            .getTopTopic();
        return topTopic;
    }
    
    /**
     * Unlike getTopicsList, a missing "topTopics" array yields null rather than an empty list.
     * ZalmeLiaPostsListModel.getPostItem then fills every position from the normal topics.
     */
    private static List<TopTopic> getTopTopicsList(JSONObject obj) {
        JSONArray topTopicsArray = obj.optJSONArray("topTopics");
        if(topTopicsArray == null) return null;
        int size = topTopicsArray.length();
        List<TopTopic> topTopicsList = new ArrayList<TopTopic> ();
        for (int i = 0; i < size; i++) {
            // An element that is not an object becomes a null entry. The model skips null entries
            // when it places top topics, but still counts them in the length of the merged list.
            topTopicsList.add(getTopTopic(topTopicsArray.optJSONObject(i)));
        }
        return topTopicsList;
    }

    /**
     * author and lastPoster are nested objects parsed by getPerson and may each be null. createAt
     * is read as a long, which the model later turns into text for showTime.
     */
    private static Topic getTopic(JSONObject obj) {
        if(obj == null) return null;
        Topic.Builder topicBuilder = new Topic.Builder();
        topicBuilder.setTitle(obj.optString("title"))
            .setCreateAt(obj.optLong("createAt"))
            .setFlag(obj.optString("flag"))
            .setTopicId(obj.optLong("topicId"))
            .setView(obj.optInt("view"))
            .setUri(obj.optString("uri"))
            .setReplyCount(obj.optInt("replyCount"))
            .setAuthor(getPerson(obj, "author"))
            .setLastPoster(getPerson(obj, "lastPoster"));
        return topicBuilder.getTopic();
    }
    
    /**
     * Always returns a list, which is empty when "topicList" is missing, so the model can take its
     * size without a null check.
     */
    private static List<Topic> getTopicsList(JSONObject obj) {
        List<Topic> topicsList = DailySimpleUtils.Lists.newArrayList();
        JSONArray topicsArray = obj.optJSONArray("topicList");
        if(topicsArray == null) return topicsList;
        int len = topicsArray.length();
        for (int i = 0; i < len; i++) {
            // An element that is not an object adds a null, and the model turns that position into
            // a blank item.
            topicsList.add(getTopic(topicsArray.optJSONObject(i)));
        }
        return topicsList;
    }
    
    /**
     * Parses a "category" array into CategoryModel entries. It shares no state with the post-list
     * parsing above.
     */
    public static class CategoryJsonParse {
        
        /**
         * Every element must be a JSON object. id, name and url fall back to 0 or the empty string
         * when absent.
         */
        private static List<CategoryModel> getCategories(JSONArray array) {
            int size = array.length();
            List<CategoryModel> data = new ArrayList<CategoryModel> ();
            for (int i = 0; i < size; i++) {
                JSONObject obj = array.optJSONObject(i);
                data.add(new CategoryModel.Builder()
                    .setId(obj.optInt("id"))
                    .setName(obj.optString("name"))
                    .setUrl(obj.optString("url"))
                    .getModel());
            }
            return data;
        }
        
        /**
         * Returns null, not an empty list, both for a null input and for a missing "category"
         * array, so callers need a null check.
         */
        public static List<CategoryModel> getCategories(JSONObject obj) {
            if(obj != null) {
                JSONArray array = obj.optJSONArray("category");
                if(array != null) {
                    return getCategories(array);
                }
            }
            return null;
        }
    }
    
    public static class SearchPostsJsonParse {
        
        /**
         * Uses the same "topicList", "pageNo", "pageSize" and "total" keys as the post-list
         * response, but each topic is a SearchTopic with a different set of fields.
         */
        public static ZalmeLiaSearchPostsModel getModel(JSONObject obj) {
            if(obj == null) return null;
            ZalmeLiaSearchPostsModel.Builder builder = new ZalmeLiaSearchPostsModel.Builder();
            builder.setPageNo(obj.optInt("pageNo"))
                .setPageSize(obj.optInt("pageSize"))
                .setTopicsList(getTopicsList(obj))
                .setTotal(obj.optInt("total"));
            return builder.getModel();
        }
        
        /**
         * Reads access, authorId and forumId, which the post-list topics do not have. The reply
         * count here comes from the lowercase "replycount" key.
         */
        private static SearchTopic getTopic(JSONObject topicObj) {
            if(topicObj == null) return null;
            SearchTopic.Builder builder = new SearchTopic.Builder();
            builder.setTitle(topicObj.optString("title"))
                .setAccess(topicObj.optInt("access"))
                .setAuthorId(topicObj.optLong("authorId"))
                .setCreateAt(topicObj.optLong("createAt"))
                .setForumId(topicObj.optInt("forumId"))
                .setReplyCount(topicObj.optInt("replycount"))
                .setTopicId(topicObj.optLong("topicId"))
                .setUserName(topicObj.optString("userName"));
            return builder.getTopic();
        }
        
        private static List<SearchTopic> getTopicsList(JSONObject obj) {
            JSONArray topicsArray = obj.optJSONArray("topicList");
            // Unlike the post-list getTopicsList, a missing array gives null here rather than an
            // empty list.
            if(topicsArray == null) return null;
            List<SearchTopic> data = new ArrayList<SearchTopic> ();
            int size = topicsArray.length();
            for (int i = 0; i < size; i++) {
                data.add(getTopic(topicsArray.optJSONObject(i)));
            }
            return data;
        }
    }
}
