package com.wancms.sdk.domain;

import java.util.List;

/** One page of the game's servers, opened or coming. */
public class ServerResult {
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
		/** Marks the list's end row (set by ServerFragment, never by the server). */
		public transient boolean isOver;
		private String day;
		private String hour;
		private String servername;

		public String getDay() {
			return day;
		}

		public String getHour() {
			return hour;
		}

		public String getServername() {
			return servername;
		}
	}
}
