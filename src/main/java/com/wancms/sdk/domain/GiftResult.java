package com.wancms.sdk.domain;

import java.util.List;

/** One page of the game's gifts. */
public class GiftResult {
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
		private String id;
		private String name;
		private String excerpt;
		private String instructions;
		/** Share still left, in percent. */
		private String percentage;
		private String part_num;
		/** "1" once this user holds a code of the gift. */
		private String getstatus;
		private String code;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getExcerpt() {
			return excerpt;
		}

		public String getInstructions() {
			return instructions;
		}

		public String getPercentage() {
			return percentage;
		}

		public String getPart_num() {
			return part_num;
		}

		public String getGetstatus() {
			return getstatus;
		}

		public String getCode() {
			return code;
		}
	}
}
