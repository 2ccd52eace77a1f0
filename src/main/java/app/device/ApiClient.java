/*
 * A blocking HTTP client for the platform server, reached through a lazily created static
 * instance. Each public call builds a Gson JsonObject body, usually starting from deviceParams or
 * userParams, which read the static fields of WancmsSDKAppService at call time, or takes a
 * caller-built JSON string. The body goes through post. The answer object then goes to
 * toResultCode, which keeps code, message and data even when the server refuses; to data, which
 * yields the typed c only for code 1; or to a direct Gson mapping of the whole answer. A logged-in
 * user must be set in WancmsSDKAppService for userParams to add the username.
 */
package app.device;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.ChannelMessage;
import com.wancms.sdk.domain.DealResult;
import com.wancms.sdk.domain.DeductionInfo;
import com.wancms.sdk.domain.GiftReceiveResult;
import com.wancms.sdk.domain.GiftResult;
import com.wancms.sdk.domain.GongLueResult;
import com.wancms.sdk.domain.MainfragmentResult;
import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.domain.ServerResult;
import com.wancms.sdk.util.Logger;
import com.wancms.sdk.util.UConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The platform server's calls. Each one POSTs a JSON body to UConstants.URL_SERVER + its path and
 * reads the answer {"a": code, "b": message, "c": data}; code 1 is success. Every call returns null
 * when the server cannot be reached; the list calls also when the server refuses.
 * Calls block: run them off the main thread.
 */
public class ApiClient {

	/**
	 * Created on first getInstance and reused afterwards. Creation is not synchronized.
	 */
	public static ApiClient instance;
	/**
	 * One Gson shared by all calls for mapping answers.
	 */
	public Gson gson = new Gson();

	/**
	 * The Context argument plays no part in creating or returning the instance.
	 */
	public static ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/** One page of the game's gifts, with this user's codes. */
	public GiftResult getGiftList(String page) {
		JsonObject body = userParams();
		body.addProperty("page", page);
		// data returns null both when the server cannot be reached and when the code is not 1.
		return data(post("gift/list", body.toString()), GiftResult.class);
	}

	/** Claims one code of the gift for this user; the answer's c is the code. */
	public GiftReceiveResult receiveGift(String giftId) {
		JsonObject body = userParams();
		body.addProperty("giftid", giftId);
		JsonObject answer = post("gift/receive", body.toString());
		// Maps the whole answer, not just c, so a refusal still returns an object carrying the
		// server's code and message.
		return answer == null ? null : gson.fromJson(answer, GiftReceiveResult.class);
	}

	/**
	 * The user's coupons (json: z username, e gameid, f agent, b appid, mm amount); deductions holds
	 * them, av "1" for those usable on the amount.
	 */
	public ResultCode getDeductions(String json) {
		JsonObject answer = post("coupon/list", json);
		ResultCode result = toResultCode(answer);
		// toResultCode returns null only when answer is null, so this check also guards
		// answer.get. deductions is filled only when c is a JSON array; otherwise it keeps its
		// value from new ResultCode().
		if (result != null && answer.get("c") != null && answer.get("c").isJsonArray()) {
			// The anonymous TypeToken subclass keeps the generic List<DeductionInfo> type, which a
			// plain class literal would lose.
			result.deductions = gson.fromJson(answer.get("c"), new TypeToken<List<DeductionInfo>>() {
			}.getType());
		}
		return result;
	}

	/** One page of the game's account deals. */
	public DealResult fetchDeals(String page) {
		JsonObject body = userParams();
		body.addProperty("page", page);
		return data(post("deal/list", body.toString()), DealResult.class);
	}

	/** One page of the game's servers; type "1" opened, "0" coming. */
	public ServerResult getServerList(String page, String type) {
		JsonObject body = userParams();
		body.addProperty("page", page);
		body.addProperty("type", type);
		return data(post("server/list", body.toString()), ServerResult.class);
	}

	/** The user center's home: user, the game's rebate text, the latest activity. */
	public MainfragmentResult getMainfragmentInfo() {
		JsonObject answer = post("user/center", userParams().toString());
		// Like receiveGift, this maps the whole answer, so a non-1 code still returns an object.
		return answer == null ? null : gson.fromJson(answer, MainfragmentResult.class);
	}

	/** The game's news and guides, newest first, size per page. */
	public GongLueResult getGongLue(String size, String page) {
		JsonObject body = userParams();
		body.addProperty("size", size);
		body.addProperty("page", page);
		return data(post("news/list", body.toString()), GongLueResult.class);
	}

	/** Real-name check (json: i username, r name, g gameid, id ID-card number); data is the message. */
	public ResultCode realNameAuth(String json) {
		return toResultCode(post("user/realname", json));
	}

	/**
	 * An order. payType "ptb" pays payMoney platform coins from the balance at once (the coupon cid
	 * is used up with it). Any other payType is a third-party channel ("zfb", "wx", a channel id):
	 * the order stays unpaid until paid on its page; data is {"orderid": ..., "url": pay page}.
	 */
	public ResultCode createOrder(String payType, double payMoney, double discount, double money, String imei,
								  String gameid, String appid, String username, String trumpetusername,
								  String roleid, String serverid, String agent, String productname,
								  String productdesc, String attach, String callbackurl, String cid) {
		// Starts from an empty object rather than deviceParams, so the device, game and user
		// fields come only from the arguments.
		JsonObject body = new JsonObject();
		body.addProperty("paytype", payType);
		body.addProperty("paymoney", payMoney);
		body.addProperty("discount", discount);
		body.addProperty("money", money);
		body.addProperty("imei", imei);
		body.addProperty("gameid", gameid);
		body.addProperty("appid", appid);
		body.addProperty("username", username);
		body.addProperty("trumpetusername", trumpetusername);
		body.addProperty("roleid", roleid);
		body.addProperty("serverid", serverid);
		body.addProperty("agent", agent);
		body.addProperty("productname", productname);
		body.addProperty("productdesc", productdesc);
		body.addProperty("attach", attach);
		body.addProperty("callbackurl", callbackurl);
		body.addProperty("cid", cid);
		return toResultCode(post("pay/order", body.toString()));
	}

	/** Platform-coin balance (json: z gameid, b username); data is the amount, code -2 no account. */
	public ResultCode queryBalance(String json) {
		return toResultCode(post("pay/balance", json));
	}

	/** Voucher balance (json: z appid, c gameid, b username); data is the amount, code -2 no account. */
	public ResultCode queryVoucherBalance(String json) {
		return toResultCode(post("pay/voucher_balance", json));
	}

	/** Pays payMoney yuan from the voucher balance ("djq"); code -34 when it is too low. */
	public ResultCode pay(String cid, String payType, double payMoney, String imei, String appid, String agent,
						  String username, String trumpetusername, String roleid, String serverid, String gameid,
						  String productname, String productdesc, String attach, String callbackurl, double money) {
		// Also built from the arguments alone. Unlike createOrder, it sends no discount.
		JsonObject body = new JsonObject();
		body.addProperty("cid", cid);
		body.addProperty("paytype", payType);
		body.addProperty("paymoney", payMoney);
		body.addProperty("imei", imei);
		body.addProperty("appid", appid);
		body.addProperty("agent", agent);
		body.addProperty("username", username);
		body.addProperty("trumpetusername", trumpetusername);
		body.addProperty("roleid", roleid);
		body.addProperty("serverid", serverid);
		body.addProperty("gameid", gameid);
		body.addProperty("productname", productname);
		body.addProperty("productdesc", productdesc);
		body.addProperty("attach", attach);
		body.addProperty("callbackurl", callbackurl);
		body.addProperty("money", money);
		return toResultCode(post("pay/voucher", body.toString()));
	}

	/** Sends an SMS code (json: b phone, z appid, c use). */
	public ResultCode requestSmsCode(String json) {
		return toResultCode(post("sms/send", json));
	}

	/** Registers by phone (json: z phone, b password, i SMS code, ...); username/password on success. */
	public ResultCode registerByPhone(String json) {
		return toResultCode(post("register/phone", json));
	}

	/** The payment channels open to the app. */
	public List<ChannelMessage> getChannels(String appid) {
		JsonObject body = userParams();
		body.addProperty("appid", appid);
		// An anonymous TypeToken for List<ChannelMessage>. The result is null unless the code is
		// 1.
		return data(post("pay/channels", body.toString()), new TypeToken<List<ChannelMessage>>() {
		}.getType());
	}

	/** Registers the account; username/password on success. */
	public ResultCode quickRegister(String username, String password) {
		// Built on deviceParams, so the only username sent is the one passed in, not a logged-in
		// user's.
		JsonObject body = deviceParams();
		body.addProperty("username", username);
		body.addProperty("password", password);
		return toResultCode(post("register/quick", body.toString()));
	}

	/**
	 * Logs in. data on success: {"username", "trumpetusername", "logintime" (seconds),
	 * "RealNameType" (0 none, 1 under 18, 2 adult)}.
	 */
	public ResultCode login(String username, String password) {
		// Like quickRegister, the username comes from the argument, not from
		// WancmsSDKAppService.userInfo.
		JsonObject body = deviceParams();
		body.addProperty("username", username);
		body.addProperty("password", password);
		return toResultCode(post("login", body.toString()));
	}

	/**
	 * Notices for the login screen. data keys, each optional: "stop" {"content"} (the service is
	 * stopped: LoginActivity shows StopDialog, and cancelling it closes the login screen),
	 * "version" {"version", "url"} (a newer version and its download URL), "announcement"
	 * {"title", "content"}.
	 */
	public ResultCode getLoginNotice() {
		// Sends only device and game fields; no user needs to be logged in.
		return toResultCode(post("login/notice", deviceParams().toString()));
	}

	/** Cancels the logged-in user's account. */
	public ResultCode cancelAccount() {
		// Uses userParams, so the logged-in user must be set, or no username is sent.
		return toResultCode(post("user/cancel", userParams().toString()));
	}

	/**
	 * A zero-price order (json: username, gameid, appid, agent, roleid, serverid, productname,
	 * productdesc, attach, money, paymoney, cid coupon id, imei); data is the order id.
	 */
	public ResultCode zeroPay(String json) {
		return toResultCode(post("pay/zero", json));
	}

	/** An order's state: code 1 paid, 0 not paid yet, -1 no such order. */
	public ResultCode queryOrder(String orderId) {
		// The state comes back in the ResultCode's code, not in its data.
		JsonObject body = userParams();
		body.addProperty("orderid", orderId);
		return toResultCode(post("pay/query", body.toString()));
	}

	/** Reports the role (json: username, gameid, appid, roleid, rolename, level, serverid, servername). */
	public ResultCode reportRole(String json) {
		return toResultCode(post("role/report", json));
	}

	/** The device and the game: appid, gameid, agent, imei, device. */
	public JsonObject deviceParams() {
		// Reads the static fields on every call, so a request carries the values current at that
		// moment. imei and device are left out while deviceInfo is null.
		JsonObject body = new JsonObject();
		body.addProperty("appid", WancmsSDKAppService.appid);
		body.addProperty("gameid", WancmsSDKAppService.gameid);
		body.addProperty("agent", WancmsSDKAppService.agent);
		if (WancmsSDKAppService.deviceInfo != null) {
			body.addProperty("imei", WancmsSDKAppService.deviceInfo.imei);
			body.addProperty("device", WancmsSDKAppService.deviceInfo.devicename);
		}
		return body;
	}

	/** deviceParams plus the logged-in user. */
	public JsonObject userParams() {
		// Adds username on top of deviceParams only while userInfo is set; otherwise the body
		// carries device and game fields alone.
		JsonObject body = deviceParams();
		if (WancmsSDKAppService.userInfo != null) {
			body.addProperty("username", WancmsSDKAppService.userInfo.username);
		}
		return body;
	}

	/** The answer as an object, or null when the server cannot be reached or answers no JSON. */
	public JsonObject post(String path, String json) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(UConstants.URL_SERVER + path).openConnection();
			// The call can block for up to 10 s to connect and 15 s for each read, so the total is
			// not capped.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// The body is sent as UTF-8 bytes to match the charset in the Content-Type header.
			out.write(json.getBytes("UTF-8"));
			out.close();
			// Any status of 300 or above, redirects included, is logged and yields null. The body
			// is not read in that case.
			if (conn.getResponseCode() >= 300) {
				Logger.msg(path + " HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int read;
			// Reads in 4 KB chunks until end of stream, so an answer of any length is collected
			// whole before decoding.
			while ((read = in.read(bytes)) != -1) {
				buffer.write(bytes, 0, read);
			}
			in.close();
			String text = buffer.toString("UTF-8");
			Logger.msg(path + " <- " + text);
			// Malformed text throws JsonParseException. Valid JSON that is not an object, such as
			// an array, throws IllegalStateException. The catch below turns both into null.
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (Exception e) {
			Logger.msg(path + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early returns, so the connection is always
				// released.
				conn.disconnect();
			}
		}
	}

	/**
	 * Example: {"a":1,"b":"ok","c":{"username":"u1","password":"p1"}} gives code 1, msg "ok", data
	 * as the c object's JSON text, username "u1" and password "p1". A missing "a" gives code 0,
	 * and a missing or null "b" gives msg null. A non-numeric "a" throws here, since nothing
	 * catches it.
	 */
	public ResultCode toResultCode(JsonObject answer) {
		if (answer == null) {
			return null;
		}
		ResultCode result = new ResultCode();
		result.code = answer.has("a") ? answer.get("a").getAsInt() : 0;
		result.msg = answer.has("b") && !answer.get("b").isJsonNull() ? answer.get("b").getAsString() : null;
		JsonElement data = answer.get("c");
		if (data != null && !data.isJsonNull()) {
			// A primitive c is kept as its plain text: the string "12.5" and the number 12.5 both
			// give "12.5". An object or array is kept as JSON text.
			result.data = data.isJsonPrimitive() ? data.getAsString() : data.toString();
			if (data.isJsonObject()) {
				JsonObject object = data.getAsJsonObject();
				if (object.has("username")) {
					result.username = object.get("username").getAsString();
				}
				if (object.has("password")) {
					result.password = object.get("password").getAsString();
				}
			}
		}
		return result;
	}

	/** The answer's data as the given type when the code is 1, else null. */
	public <T> T data(JsonObject answer, java.lang.reflect.Type type) {
		// The code must be exactly 1. For {"a":0,"c":[...]} this returns null even though data is
		// present.
		if (answer == null || !answer.has("a") || answer.get("a").getAsInt() != 1) {
			return null;
		}
		return gson.fromJson(answer.get("c"), type);
	}
}
