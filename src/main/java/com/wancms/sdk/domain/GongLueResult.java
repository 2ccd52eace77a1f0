package com.wancms.sdk.domain;

import java.util.List;

/** News and guides of the game. */
public class GongLueResult {
	private List<ListsBean> lists;

	public List<ListsBean> getLists() {
		return lists;
	}

	public static class ListsBean {
		/** "活动", "新闻" or another label. */
		private String tag;
		private String post_title;
		private String url;

		public String getTag() {
			return tag;
		}

		public String getPost_title() {
			return post_title;
		}

		public String getUrl() {
			return url;
		}
	}
}
