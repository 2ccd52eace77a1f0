package com.wancms.sdk.domain;

/** The user center's home data: the whole answer, a "1" on success and c the data. */
public class MainfragmentResult {
	private String a;
	private CBean c;

	public String getA() {
		return a;
	}

	public CBean getC() {
		return c;
	}

	public static class CBean {
		private UinfoBean uinfo;
		private GinfoBean ginfo;
		private PostBean post;

		public UinfoBean getUinfo() {
			return uinfo;
		}

		public GinfoBean getGinfo() {
			return ginfo;
		}

		public PostBean getPost() {
			return post;
		}
	}

	public static class UinfoBean {
		private String nicename;
		private String avatar;
		/** Platform-coin balance. */
		private String money;
		/** "1" once the real-name check passed. */
		private String id_card;

		public String getNicename() {
			return nicename;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getMoney() {
			return money;
		}

		public String getId_card() {
			return id_card;
		}
	}

	public static class GinfoBean {
		/** The game's rebate text. */
		private String fanli;

		public String getFanli() {
			return fanli;
		}
	}

	public static class PostBean {
		private String t_desc;
		private String url;

		public String getT_desc() {
			return t_desc;
		}

		public String getUrl() {
			return url;
		}
	}
}
