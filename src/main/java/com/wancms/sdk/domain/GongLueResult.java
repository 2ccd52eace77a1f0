package com.wancms.sdk.domain;

import java.util.List;

/** News and guides of the game. */
public class GongLueResult {
	private int now_page;
	private int total_page;
	private List<ListsBean> lists;

	public int getNow_page() {
		return now_page;
	}

	public int getTotal_page() {
		return total_page;
	}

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
