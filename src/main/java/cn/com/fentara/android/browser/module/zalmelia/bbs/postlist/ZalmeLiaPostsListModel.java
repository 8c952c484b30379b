/*
 * Holds one page of a forum post list and merges pinned top topics with normal topics into one
 * display list of PostsItem rows. The model and its nested types have private constructors. Their
 * Builders fill them field by field, and this class also creates Person and PostsItem objects
 * directly while merging. getPostsItem walks every merged position and asks getPostItem whether a
 * top topic's seq names that position. If none does, it takes the next normal topic through the
 * topicListIndex cursor, which is mutable state that makes the walk depend on call order. The
 * PostsItem show methods then write titles, counts, times, user names and flag icons into Android
 * views.
 */
package cn.com.fentara.android.browser.module.zalmelia.bbs.postlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fentara.android.browser.R;
import cn.com.zalmelia.android.browser.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 车系主类逛帖子列表数据
 */
public class ZalmeLiaPostsListModel {

    /**
     * Null when the response had no "forum" object.
     */
    private Forum forum;
    private int pageNo;
    private int pageSize;
    /**
     * Null when the response had no "topTopics" array, and then every merged position comes from
     * topicsList. An empty list has the same result, reached through the seq lookup.
     */
    private List<TopTopic> topTopicsList;
    /**
     * Normal topics in response order. They are read one after another through the cursor, not by
     * merged position.
     */
    private List<Topic> topicsList;
    /** 该车系的总共的帖子数量 */
    private int total;
    // -------一下为一些逻辑用的辅助变量----start
    /** 用于循环遍历topicsList时要用到的index标记 */
    private int topicListIndex = -1;

    /**
     * Private, so a model is only obtained through Builder.
     */
    private ZalmeLiaPostsListModel() {
    }

    /**
     * type 1 fills the item from the top topic whose seq matches, type 2 takes the next normal
     * topic, and any other value gives a blank item. The result is always a new item, never null.
     */
    private PostsItem fillInPostsItemList(List<TopTopic> topTopicsList,
            List<Topic> topicsList, int type, int index) {
        PostsItem postsItem = new PostsItem();
        switch (type) {
            case 1:
                fillItemFormTopTopicsList(topTopicsList, index, postsItem);
                break;
            case 2:
                fillItemFromTopicsList(topicsList, index, postsItem);
                break;
            default:
                break;
        }
        return postsItem;
    }

    /**
     * index is the position in the merged list, and the top topic whose seq - 1 equals index is
     * used. If no entry matches, the item keeps its defaults: null title, 0 counts, null user.
     */
    private void fillItemFormTopTopicsList(List<TopTopic> topTopicsList,
            int index, PostsItem item) {
        // Because the first match returns, a later top topic with the same seq is never used.
        for (TopTopic topTopic : topTopicsList) {
            if (topTopic != null && topTopic.getSeq() - 1 == index) {
                item.title = topTopic.getTitle();
                // Top topics carry no flag, so showFlag hides the flag view for these rows.
                item.flag = null;
                // updateAt is stored as decimal text so that showTime can parse it back with
                // Long.valueOf.
                item.time = topTopic.getUpdateAt() + "";
                item.viewCount = topTopic.getView();
                item.replyCount = topTopic.getReplyCount();
                // The top-topic JSON has only an author string. A Person is therefore made with
                // that string as both name and nickname and an empty userId, and showUserName
                // displays it.
                item.user = new ZalmeLiaPostsListModel.Topic.Person();
                item.user.nickName = topTopic.getAuthor();
                item.user.userId = "";
                item.user.name = topTopic.getAuthor();
                item.topicId = topTopic.getTopicId();
                return;
            }
        }
    }

    /**
     * index is not used here. Normal topics are taken in order through topicListIndex, which
     * starts at -1 and is advanced before each read, so the first call reads element 0. A null
     * entry still uses up a position. getPostsItem resets the cursor at the start of each call.
     */
    private void fillItemFromTopicsList(List<Topic> topicsList, int index,
            PostsItem item) {
        // The pre-increment moves the cursor even when the list is exhausted. Later calls stay
        // past the end and leave blank items.
        if (topicsList.size() > ++topicListIndex) {
            Topic topic = topicsList.get(topicListIndex);
            if (topic != null) {
                item.title = topic.getTitle();
                item.flag = topic.getFlag();
                // createAt is stored as text for showTime, in the same way as updateAt for top
                // topics.
                item.time = topic.getCreateAt() + "";
                item.viewCount = topic.getView();
                item.replyCount = topic.getReplyCount();
                // author may be null, and showUserName then hides the name view.
                item.user = topic.getAuthor();
                item.topicId = topic.getTopicId();
            }
        }
    }

    /**
     * Example: top topics with seq 1 and 3 and normal topics A and B give four positions. The map
     * holds 0→1 and 2→3, so positions 0 and 2 take the top topics and positions 1 and 3 take A and
     * B, giving T1, A, T3, B. The map is rebuilt on every call.
     */
    private PostsItem getPostItem(int index, List<TopTopic> topTopicsList,
            List<Topic> topicsList) {
        SparseIntArray topTopicsPosesMap = getTopTopicsPosesMap(topTopicsList);
        // With no top-topic list at all, every position is filled from the normal topics.
        if (topTopicsPosesMap == null) return fillInPostsItemList(topTopicsList, topicsList, 2, index);

        /*-------Note: 如果不存在，那么返回的默认值为0-------*/
        int posesMapIndex = topTopicsPosesMap.get(index);
        // A stored value is always seq, which equals index + 1 and so is at least 1 for any index
        // of 0 or more. A 0 can therefore only mean the key is absent. It becomes -1, which no
        // index equals, so a normal topic is chosen.
        if (posesMapIndex == 0) {
            posesMapIndex = -1;
        }
        // For a key that is present, posesMapIndex - 1 equals index by construction, so this
        // branch picks the top topic. Type 1 then searches the list again by seq.
        return (index == (posesMapIndex > 0 ? posesMapIndex - 1 : posesMapIndex)) ? fillInPostsItemList(
                topTopicsList, topicsList, 1, index)
                : fillInPostsItemList(topTopicsList, topicsList, 2, index);
    }

    /**
     * Null entries are counted too, so they add positions to the merged list.
     */
    private int getTopTopicsListSize() {
        return topTopicsList != null ? topTopicsList.size() : 0;
    }

    /**
     * Maps the zero-based position seq - 1 to seq. A seq of 0 or less gives a negative key that no
     * position looks up, so that top topic never appears.
     */
    private SparseIntArray getTopTopicsPosesMap(List<TopTopic> topTopicsList) {
        if (topTopicsList == null)
            return null;
        SparseIntArray topTopicsPosesMap = new SparseIntArray();
        for (TopTopic topTopic : topTopicsList) {
            if (topTopic != null) {
                int seq = topTopic.getSeq();
                topTopicsPosesMap.put(seq - 1, seq);
            }
        }
        return topTopicsPosesMap;
    }

    private int getTopicsListSize() {
        // A null list counts as 0.
        return topicsList != null ? topicsList.size() : 0;
    }

    public Forum getForum() {
        return forum;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * 获取一个完整的帖子数据列表
     */
    public List<PostsItem> getPostsItem() {
        // Each call builds a new list.
        List<PostsItem> postList = new ArrayList<PostsItem>();
        // The reset puts the first normal topic at the first position with no pin. Without it, a
        // second call would start past the end and return blank rows.
        topicListIndex = -1;

        int topicsListSize = getTopicsListSize();
        // The merged length is the sum of both list sizes. If a seq lies outside 1 to totalSize,
        // that top topic is never placed. Its slot becomes one more normal read, which gives a
        // blank item once the normal topics run out.
        int totalSize = topicsListSize + getTopTopicsListSize();

        // Positions must be visited in ascending order, because normal topics are consumed through
        // the shared cursor.
        for (int i = 0; i < totalSize; i++) {
            PostsItem item = getPostItem(i, topTopicsList, topicsList);
            if (item != null) {
                postList.add(item);
            }
        }
        return postList;
    }

    public List<TopTopic> getTopTopics() {
        // Returns the stored list itself, so changes made by the caller also affect getPostsItem.
        return topTopicsList;
    }

    public List<Topic> getTopicList() {
        // Returns the stored list itself, not a copy.
        return topicsList;
    }

    public int getTotal() {
        return total;
    }

    /**
     * 整合属于同一个头部的类目，如跟帖的主题等
     */
    public static class Topic {

        /**
         * Null when the topic JSON had no "author" object.
         */
        private Person author;
        /**
         * Timestamp from "createAt", or 0 when missing.
         */
        private long createAt;
        /**
         * Raw flag text. PostsItem maps two known values to icons and to storage codes.
         */
        private String flag;
        /**
         * Parsed like author, but not copied into a PostsItem.
         */
        private Person lastPoster;
        private int replyCount;
        private String title;
        private long topicId;
        private String uri;
        private int view;

        private Topic() {
        }

        public Person getAuthor() {
            return author;
        }

        public long getCreateAt() {
            return createAt;
        }

        public String getFlag() {
            return flag;
        }

        public Person getLastPoster() {
            return lastPoster;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public String getTitle() {
            return title;
        }

        public long getTopicId() {
            return topicId;
        }

        public String getUri() {
            return uri;
        }

        public int getView() {
            return view;
        }

        /**
         * Has the same name fields as Person, but a numeric userId. The parser builds lastPoster
         * as a Person instead.
         */
        public static class LastPoster {

            private String name;
            private String nickname;
            private long userId;

            private LastPoster() {
            }

            public String getName() {
                return name;
            }

            public String getNickname() {
                return nickname;
            }

            public long getUserId() {
                return userId;
            }

            /**
             * Like every Builder in this file, it creates its object in the constructor, and each
             * setter writes into that one instance. The getter returns the same object each time,
             * and later setter calls still change it.
             */
            public static class Builder {

                private LastPoster lastPoster;

                public Builder() {
                    lastPoster = new LastPoster();
                }

                public LastPoster getLastPoster() {
                    return lastPoster;
                }

                public Builder setName(String name) {
                    lastPoster.name = name;
                    return this;
                }

                public Builder setNickName(String nickName) {
                    lastPoster.nickname = nickName;
                    return this;
                }

                public Builder setUserId(long userId) {
                    lastPoster.userId = userId;
                    return this;
                }
            }
        }

        /**
         * Author data for a topic, with userId kept as text. Rows for top topics get a Person
         * built from a plain author string and an empty userId.
         */
        public static class Person {

            private String name;
            private String nickName;
            private String userId;

            private Person() {
            }

            public String getName() {
                return name;
            }

            public String getNickName() {
                return nickName;
            }

            public String getUserId() {
                return userId;
            }

            public static class Builder {

                private Person person;

                public Builder() {
                    person = new Person();
                }

                public Person getPerson() {
                    return person;
                }

                public Builder setName(String name) {
                    person.name = name;
                    return this;
                }

                public Builder setNickName(String nickName) {
                    person.nickName = nickName;
                    return this;
                }

                public Builder setUserId(String userId) {
                    person.userId = userId;
                    return this;
                }
            }
        }

        /**
         * The parser calls each setter once and then getTopic. Any field not set keeps its Java
         * default.
         */
        public static class Builder {

            private Topic topic;

            public Builder() {
                topic = new Topic();
            }

            public Topic getTopic() {
                return topic;
            }

            public Builder setAuthor(Person author) {
                topic.author = author;
                return this;
            }

            public Builder setCreateAt(long createAt) {
                topic.createAt = createAt;
                return this;
            }

            public Builder setFlag(String flag) {
                topic.flag = flag;
                return this;
            }

            public Builder setLastPoster(Person lastPoster) {
                topic.lastPoster = lastPoster;
                return this;
            }

            public Builder setReplyCount(int replyCount) {
                topic.replyCount = replyCount;
                return this;
            }

            public Builder setTitle(String title) {
                topic.title = title;
                return this;
            }

            public Builder setTopicId(long topicId) {
                topic.topicId = topicId;
                return this;
            }

            public Builder setUri(String uri) {
                topic.uri = uri;
                return this;
            }

            public Builder setView(int view) {
                topic.view = view;
                return this;
            }
        }
    }

    /**
     * 汇聚同一个头部类目，如此逛的车系等
     */
    public static class Forum {

        private int bbs;
        private int favoriteId;
        private int forumId;
        private String name;
        private int parentId;

        private Forum() {
        }

        public int getBbs() {
            return bbs;
        }

        public int getFavoriteId() {
            return favoriteId;
        }

        public int getForumId() {
            return forumId;
        }

        public String getName() {
            return name;
        }

        public int getParentId() {
            return parentId;
        }

        /**
         * Filled by the parser's getForum. Values missing from the JSON stay 0 or the empty
         * string.
         */
        public static class Builder {

            private Forum forum;

            public Builder() {
                forum = new Forum();
            }

            public Forum getForum() {
                return forum;
            }

            public Builder setBbs(int bbs) {
                forum.bbs = bbs;
                return this;
            }

            public Builder setFavoriteId(int favoriteId) {
                forum.favoriteId = favoriteId;
                return this;
            }

            public Builder setForumId(int forumId) {
                forum.forumId = forumId;
                return this;
            }

            public Builder setName(String name) {
                forum.name = name;
                return this;
            }

            public Builder setParentId(int parentId) {
                forum.parentId = parentId;
                return this;
            }
        }
    }

    /**
     * 只包括置顶帖子数据
     */
    public static class TopTopic {

        private String author;
        /**
         * Filled from the "image" key.
         */
        private String imageUrl;
        private String pubDate;
        private int replyCount;
        /**
         * One-based position in the merged list that getPostsItem returns. A value of 0 or less
         * never matches a position.
         */
        private int seq;
        private String title;
        private long topicId;
        /**
         * Used as the row time for top topics. pubDate is stored but not used for display in this
         * class.
         */
        private long updateAt;
        private int view;

        private TopTopic() {
        }

        public String getAuthor() {
            return author;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getPubDate() {
            return pubDate;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public int getSeq() {
            return seq;
        }

        public String getTitle() {
            return title;
        }

        public long getTopicId() {
            return topicId;
        }

        public long getUpdateAt() {
            return updateAt;
        }

        public int getView() {
            return view;
        }

        public static class Builder {

            private TopTopic topTopic;

            public Builder() {
                topTopic = new TopTopic();
            }

            public TopTopic getTopTopic() {
                return topTopic;
            }

            public Builder setAuthor(String author) {
                topTopic.author = author;
                return this;
            }

            public Builder setImageUrl(String imageUrl) {
                topTopic.imageUrl = imageUrl;
                return this;
            }

            public Builder setPubDate(String pubDate) {
                topTopic.pubDate = pubDate;
                return this;
            }

            public Builder setReplyCount(int replyCount) {
                topTopic.replyCount = replyCount;
                return this;
            }

            public Builder setSeq(int seq) {
                topTopic.seq = seq;
                return this;
            }

            public Builder setTitle(String title) {
                topTopic.title = title;
                return this;
            }

            public Builder setTopicId(long topicId) {
                topTopic.topicId = topicId;
                return this;
            }

            public Builder setUpdateAt(long updateAt) {
                topTopic.updateAt = updateAt;
                return this;
            }

            public Builder setView(int view) {
                topTopic.view = view;
                return this;
            }
        }
    }

    /**
     * 一条帖子的基本数据项，对应于逛贴的一条帖子
     * Note: 这里没有进行信息有效性检查
     */
    public static class PostsItem {

        /** 标志的内容："精" 或 "图"，无此项时为空 */
        private String flag;
        /**
         * -1000 hides the count in showViewCount. Other negative values are shown as 0.
         */
        private int viewCount;
        private int replyCount;
        /**
         * Decimal text of a long timestamp, parsed back in showTime. It is null for blank items.
         */
        private String time;
        private String title;
        /**
         * 0 for blank items.
         */
        private long topicId;
        /**
         * Null for normal topics without an author and for blank items.
         */
        private Topic.Person user;

        /**
         * A blank item keeps the defaults: null strings, zero counts and a null user.
         */
        private PostsItem() {
        }

        /**
         * Needs a non-null flag, which showFlag ensures by first replacing null with the empty
         * string. Only the two known values set an icon and make the view visible. Any other
         * non-empty flag leaves the view as it was.
         */
        private void loadFlagImg(Context context, ImageView flagView) {
            Drawable d = null;
            if (flag.equals("精")) {
                d = context.getResources().getDrawable(
                        R.drawable.zalmelia_bbs_postslist_jing_img);
            } else if (flag.equals("图")) {
                d = context.getResources().getDrawable(
                        R.drawable.zalmelia_bbs_posts_list_picture_img);
            }
            if (d != null) {
                flagView.setImageDrawable(d);
                flagView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Encodes the flag as an int for storage: 1 and 2 for the two known values, and 0 for null
         * or any other text. It does not change the field.
         */
        public int getFlagForSql() {
            if (flag != null) {
                if (flag.equals("精")) {
                    return 1;
                } else if (flag.equals("图")) {
                    return 2;
                }
            }
            return 0;
        }

        public String getTitle() {
            return title;
        }

        public long getTopicId() {
            return topicId;
        }

        public void showFlag(Context context, ImageView flagView) {
            // Writes the empty string back into the field, so later calls and loadFlagImg see a
            // non-null value.
            flag = flag == null ? "" : flag;
            if (flag.equals("")) {
                flagView.setVisibility(View.GONE);
            } else {
                loadFlagImg(context, flagView);
            }
        }

        public void showReplyCount(TextView replyCountView) {
            if (replyCountView != null) {
                // -1000 marks a count that is not shown. The view is hidden here and made
                // visible again for other values.
                if (replyCount == -1000) {
                    replyCountView.setVisibility(View.GONE);
                } else {
                    replyCountView.setText(replyCount + "");
                    replyCountView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void showTime(TextView timeView) {
            // Only a non-empty time is converted. Long.valueOf expects the numeric text this model
            // stores. A null result from TimeUtils.getTime leaves the view's previous text in
            // place.
            if (timeView != null && time != null && !time.equals("")) {
                String transTime = TimeUtils.getTime(Long.valueOf(time));
                if (transTime != null) {
                    timeView.setText(transTime);
                }
            } else if ("".equals(time)) {
            }
        }

        public void showTitle(TextView titleView) {
            if (titleView != null) {
                // The title is set even when it is null, and the view is then made visible.
                titleView.setText(title);
                if (titleView.getVisibility() != View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void showUserName(TextView userNameView) {
            // Shows the nickname, which for top topics is the author string. A null user hides the
            // view.
            if (userNameView != null && user != null) {
                userNameView.setText(user.getNickName());
                userNameView.setVisibility(View.VISIBLE);
            } else if (userNameView != null && user == null) {
                userNameView.setVisibility(View.GONE);
            }
        }

        public void showViewCount(TextView viewCountView) {
            if (viewCountView != null) {
                if (viewCount == -1000) {
                    viewCountView.setVisibility(View.GONE);
                } else {
                    // Values from -999 to -1 are clamped to 0 in the field itself, so later reads
                    // see 0. Values below -1000 are shown unchanged.
                    if (viewCount > -1000 && viewCount < 0) {
                        viewCount = 0;
                    }
                    viewCountView.setText(viewCount + "");
                }
            }
        }

        /**
         * Builds items outside the merge logic. Fields that are not set keep the blank-item
         * defaults.
         */
        public static class Builder {

            private PostsItem item;

            public Builder() {
                item = new PostsItem();
            }

            public PostsItem getPostsItem() {
                return item;
            }

            public Builder setFlag(String flag) {
                item.flag = flag;
                return this;
            }

            public Builder setReplyCount(int replyCount) {
                item.replyCount = replyCount;
                return this;
            }

            public Builder setTime(String time) {
                item.time = time;
                return this;
            }

            public Builder setTitle(String title) {
                item.title = title;
                return this;
            }

            public Builder setTopicId(long topicId) {
                item.topicId = topicId;
                return this;
            }

            public Builder setUser(Topic.Person user) {
                item.user = user;
                return this;
            }

            public Builder setViewCount(int viewCount) {
                item.viewCount = viewCount;
                return this;
            }
        }
    }

    /**
     * Used by the parser's getModel. The lists are stored as given, not copied, and the cursor
     * starts at -1 from its field initializer.
     */
    public static class Builder {

        private ZalmeLiaPostsListModel postsListModel;

        public Builder() {
            postsListModel = new ZalmeLiaPostsListModel();
        }

        public ZalmeLiaPostsListModel getModel() {
            return postsListModel;
        }

        public Builder setForum(Forum forum) {
            postsListModel.forum = forum;
            return this;
        }

        public Builder setPageNo(int pageNo) {
            postsListModel.pageNo = pageNo;
            return this;
        }

        public Builder setPageSize(int pageSize) {
            postsListModel.pageSize = pageSize;
            return this;
        }

        /**
         * Passing null makes every merged position come from the normal topics, as getPostItem
         * shows.
         */
        public Builder setTopTopics(List<TopTopic> topTopics) {
            postsListModel.topTopicsList = topTopics;
            return this;
        }

        public Builder setTopicsList(List<Topic> topicsList) {
            postsListModel.topicsList = topicsList;
            return this;
        }

        public Builder setTotal(int total) {
            postsListModel.total = total;
            return this;
        }
    }
}
