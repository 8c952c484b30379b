/*
 * Holds one page of the user's own posts as a list of PostsItem entries, plus the paging numbers
 * total, pageNo and pageSize. The three ints default to 0 and the list to null until set. Nothing
 * here derives one value from another or checks that the list size agrees with pageSize or total,
 * so the caller that fills the object must keep them consistent. Each PostsItem is an independent
 * record of one post's title, link, counters and update time.
 */
package cn.com.fentara.android.browser.model;

import java.util.List;

/** 我的帖子 */
public class HomepageMyPosts {
	private List<PostsItem> postsItems;
	/**
	 * Stored as given: for example, a total of 45 with pageSize 20 is not turned into a page count
	 * here, so callers must compute that themselves.
	 */
	private int total;
	private int pageNo;
	private int pageSize;

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<PostsItem> getPostsItems() {
		return postsItems;
	}

	public int getTotal() {
		return total;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show through
	 * getPostsItems.
	 */
	public void setPostsItems(List<PostsItem> postsItems) {
		this.postsItems = postsItems;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/** 我的发布 */
	public static class PostsItem {
		/**
		 * A String, so compare it with equals rather than ==.
		 */
		private String flag;
		private int floor;
		private int replyCount;
		private String title;
		private int topicId;
		/**
		 * A long, unlike the int counters beside it, so keep it long when copying it elsewhere.
		 */
		private long updateAt;
		private String uri;
		private int view;

		public String getFlag() {
			return flag;
		}

		public int getFloor() {
			return floor;
		}

		public int getReplyCount() {
			return replyCount;
		}

		public String getTitle() {
			return title;
		}

		public int getTopicId() {
			return topicId;
		}

		public long getUpdateAt() {
			return updateAt;
		}

		public String getUri() {
			return uri;
		}

		public int getView() {
			return view;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public void setFloor(int floor) {
			this.floor = floor;
		}

		public void setReplyCount(int replyCount) {
			this.replyCount = replyCount;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTopicId(int topicId) {
			this.topicId = topicId;
		}

		public void setUpdateAt(long updateAt) {
			this.updateAt = updateAt;
		}

		public void setUri(String uri) {
			this.uri = uri;
		}

		public void setView(int view) {
			this.view = view;
		}

	}
}
