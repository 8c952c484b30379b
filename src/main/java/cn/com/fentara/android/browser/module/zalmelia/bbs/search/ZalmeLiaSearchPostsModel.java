/*
 * Holds one page of post search results. The model and SearchTopic both have private constructors,
 * so instances come only from their nested Builders. Each builder's setters write into one object
 * created with the builder and return the builder for chaining.
 */
package cn.com.fentara.android.browser.module.zalmelia.bbs.search;

import java.util.List;

/**
 * 帖子搜索结果：分页信息和搜到的帖子
 */
public class ZalmeLiaSearchPostsModel {
	private int pageNo;
	private int pageSize;
	private int total;
	/**
	 * Stored as given, and null if never set.
	 */
	private List<SearchTopic> topicsList;

	private ZalmeLiaSearchPostsModel() {
	}

	public static class Builder {
		/**
		 * Created together with the builder, so one builder yields exactly one model.
		 */
		private ZalmeLiaSearchPostsModel model = new ZalmeLiaSearchPostsModel();

		public Builder setPageNo(int pageNo) {
			model.pageNo = pageNo;
			return this;
		}

		public Builder setPageSize(int pageSize) {
			model.pageSize = pageSize;
			return this;
		}

		public Builder setTotal(int total) {
			model.total = total;
			return this;
		}

		public Builder setTopicsList(List<SearchTopic> topicsList) {
			model.topicsList = topicsList;
			return this;
		}

		/**
		 * Returns the same object on every call, not a copy, so setters called afterwards still
		 * change a model already handed out.
		 */
		public ZalmeLiaSearchPostsModel getModel() {
			return model;
		}
	}

	/** 搜到的一个帖子 */
	public static class SearchTopic {
		private String title;
		private int access;
		private long authorId;
		private long createAt;
		private int forumId;
		private int replyCount;
		private long topicId;
		private String userName;

		private SearchTopic() {
		}

		public static class Builder {
			/**
			 * Like the outer builder, this one fills a single topic created with it, and getTopic
			 * returns that same object.
			 */
			private SearchTopic topic = new SearchTopic();

			public Builder setTitle(String title) {
				topic.title = title;
				return this;
			}

			public Builder setAccess(int access) {
				topic.access = access;
				return this;
			}

			public Builder setAuthorId(long authorId) {
				topic.authorId = authorId;
				return this;
			}

			public Builder setCreateAt(long createAt) {
				topic.createAt = createAt;
				return this;
			}

			public Builder setForumId(int forumId) {
				topic.forumId = forumId;
				return this;
			}

			public Builder setReplyCount(int replyCount) {
				topic.replyCount = replyCount;
				return this;
			}

			public Builder setTopicId(long topicId) {
				topic.topicId = topicId;
				return this;
			}

			public Builder setUserName(String userName) {
				topic.userName = userName;
				return this;
			}

			public SearchTopic getTopic() {
				return topic;
			}
		}
	}
}
