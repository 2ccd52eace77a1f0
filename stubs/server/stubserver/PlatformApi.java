// Stand-in for the channel's platform server (part of StubServer, stubs/server): see the class comment.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The platform server's stand-in: every call of app.device.ApiClient, in memory. Requests are JSON
 * POSTs, answers {"a": code, "b": message, "c": data}. Balances start at 0 and third-party orders
 * stay unpaid: only a test's own call (credit, creditVoucher, addCoupon, markPaid) changes that.
 * The gifts come from gifts.txt beside this file; SMS codes are printed, not sent.
 */
public class PlatformApi {
    static final int PAGE_SIZE = 5;

    static class Account {
        String username, password, trumpetusername;
        double coins, vouchers;
        LocalDate birth;
        boolean cancelled;
    }

    static class Gift {
        String id, name, excerpt, instructions;
        int stock;
        Map<String, String> codes = new LinkedHashMap<>(); // username -> code
    }

    static class Coupon {
        String id, username, name;
        double money, minMoney;
        boolean used;
    }

    /** An order; paid is set by the coin/voucher/zero-price payment or by markPaid. */
    public static class Order {
        public String id, payType, productName, cid;
        public double payMoney;
        public boolean paid;
    }

    static class Server {
        String name;
        long openTime;
    }

    final Gson gson = new Gson();
    final SecureRandom random = new SecureRandom();
    final AtomicInteger ids = new AtomicInteger(1000);
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final List<Gift> gifts = new ArrayList<>();
    final Map<String, Coupon> coupons = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Server> servers = new ArrayList<>();
    final List<JsonObject> deals = new ArrayList<>();
    final List<JsonObject> guides = new ArrayList<>();
    /** Reported roles, in order. */
    public final List<JsonObject> roles = new ArrayList<>();
    final Map<Integer, String> channels = new LinkedHashMap<>();
    JsonObject stopNotice, versionNotice, announcement;
    String fanli = "";
    String base;

    public PlatformApi() {
        loadGifts();
        setChannels(1, 2, 3, 22);
    }

    void register(HttpServer http, String base) {
        this.base = base;
        http.createContext(base, exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** Credits platform coins to the user. */
    public synchronized void credit(String username, double coins) {
        accounts.get(username).coins += coins;
    }

    /** Credits vouchers (yuan) to the user. */
    public synchronized void creditVoucher(String username, double yuan) {
        accounts.get(username).vouchers += yuan;
    }

    /** Gives the user a coupon of money yuan for orders from minMoney yuan; its id. */
    public synchronized String addCoupon(String username, String name, double money, double minMoney) {
        Coupon coupon = new Coupon();
        coupon.id = "" + ids.incrementAndGet();
        coupon.username = username;
        coupon.name = name;
        coupon.money = money;
        coupon.minMoney = minMoney;
        coupons.put(coupon.id, coupon);
        return coupon.id;
    }

    /** Marks a third-party order paid, as its payment provider would. */
    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized double coins(String username) {
        return accounts.get(username).coins;
    }

    public synchronized boolean hasAccount(String username) {
        Account account = accounts.get(username);
        return account != null && !account.cancelled;
    }

    /** The last SMS code sent to the phone. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void setStopNotice(String content) {
        stopNotice = content == null ? null : object("content", content);
    }

    public synchronized void setVersionNotice(String version, String url) {
        versionNotice = version == null ? null : object("version", version, "url", url);
    }

    public synchronized void setAnnouncement(String title, String content) {
        announcement = title == null ? null : object("title", title, "content", content);
    }

    /** The game's servers: one opening at the given time. */
    public synchronized void addServer(String name, long openTimeMillis) {
        Server server = new Server();
        server.name = name;
        server.openTime = openTimeMillis;
        servers.add(server);
    }

    /** An account put up for sale; devicetype "0" Android, "1" iOS, "2" both. */
    public synchronized void addDeal(String title, String gamename, String server, String prices, String devicetype) {
        JsonObject deal = object("title", title, "gamename", gamename, "server", server, "prices", prices,
                "devicetype", devicetype, "pic1", "");
        deal.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        deals.add(0, deal);
    }

    /** News or a guide (tag "活动", "新闻", ...), newest first. */
    public synchronized void addGuide(String tag, String title) {
        guides.add(0, object("tag", tag, "post_title", title));
    }

    public synchronized void setFanli(String text) {
        fanli = text;
    }

    /** The payment channels offered, by id (1 coins, 2 vouchers, 3 Alipay, 22 WeChat H5, ...). */
    public synchronized void setChannels(int... channelIds) {
        Map<Integer, String> names = Map.of(1, "平台币", 2, "代金券", 3, "支付宝", 11, "支付宝", 15, "支付宝",
                22, "微信支付", 41, "支付宝", 42, "微信支付", 12, "微信支付", 16, "微信支付");
        channels.clear();
        for (int id : channelIds) {
            channels.put(id, names.getOrDefault(id, "渠道" + id));
        }
    }

    // ---- requests ---------------------------------------------------------------------------

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(base.length());
        if (exchange.getRequestHeaders().getFirst("Host") != null) host = exchange.getRequestHeaders().getFirst("Host");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("GET")) {
            page(exchange, path, query);
            return;
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject in = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        JsonObject out;
        switch (path) {
            case "register/quick": out = quickRegister(in); break;
            case "sms/send": out = sendSms(in); break;
            case "register/phone": out = phoneRegister(in); break;
            case "login": out = login(in); break;
            case "login/notice": out = notices(); break;
            case "pay/channels": out = channels(); break;
            case "pay/balance": out = balance(str(in, "b"), false); break;
            case "pay/voucher_balance": out = balance(str(in, "b"), true); break;
            case "pay/order": out = order(in); break;
            case "pay/voucher": out = voucherPay(in); break;
            case "pay/zero": out = zeroPay(in); break;
            case "pay/query": out = queryOrder(in); break;
            case "coupon/list": out = couponList(in); break;
            case "gift/list": out = giftList(in); break;
            case "gift/receive": out = receiveGift(in); break;
            case "deal/list": out = paged(deals, in, 10); break;
            case "server/list": out = serverList(in); break;
            case "news/list": out = paged(guideRows(), in, (int) num(in, "size", 10)); break;
            case "user/center": out = userCenter(in); break;
            case "user/realname": out = realName(in); break;
            case "user/cancel": out = cancel(in); break;
            case "role/report": roles.add(in); out = answer(1, "上报成功", null); break;
            default:
                send(exchange, 404, "text/plain", "no such call: " + path);
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", out.toString());
    }

    JsonObject quickRegister(JsonObject in) {
        String username = str(in, "username"), password = str(in, "password");
        if (username.isEmpty() || password.isEmpty()) return answer(-1, "用户名和密码不能为空", null);
        if (!username.matches("[A-Za-z0-9_]{4,20}")) return answer(-1, "用户名须为4-20位字母、数字或下划线", null);
        if (password.length() < 6) return answer(-1, "密码至少6位", null);
        if (accounts.containsKey(username)) return answer(-1, "用户名已存在", null);
        newAccount(username, password);
        return answer(1, "注册成功", object("username", username, "password", password));
    }

    JsonObject sendSms(JsonObject in) {
        String phone = str(in, "b");
        if (!phone.matches("1\\d{10}")) return answer(-1, "手机号格式错误", null);
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[platform stub] SMS code for " + phone + ": " + code);
        return answer(1, "验证码已发送", null);
    }

    JsonObject phoneRegister(JsonObject in) {
        String phone = str(in, "z"), password = str(in, "b"), code = str(in, "i");
        if (accounts.containsKey(phone)) return answer(-7, "此手机号已经注册过", null);
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return answer(-1, "验证码错误", null);
        if (password.length() < 6) return answer(-1, "密码至少6位", null);
        smsCodes.remove(phone);
        newAccount(phone, password);
        return answer(1, "注册成功", object("username", phone, "password", password));
    }

    JsonObject login(JsonObject in) {
        Account account = accounts.get(str(in, "username"));
        if (account == null || account.cancelled) return answer(-1, "用户不存在", null);
        if (!account.password.equals(str(in, "password"))) return answer(-2, "密码错误", null);
        JsonObject data = object("username", account.username, "trumpetusername", account.trumpetusername);
        data.addProperty("logintime", System.currentTimeMillis() / 1000);
        data.addProperty("RealNameType", realNameType(account));
        return answer(1, "登录成功", data);
    }

    JsonObject notices() {
        JsonObject data = new JsonObject();
        if (stopNotice != null) data.add("stop", stopNotice);
        if (versionNotice != null) data.add("version", versionNotice);
        if (announcement != null) data.add("announcement", announcement);
        return answer(1, "", data);
    }

    JsonObject channels() {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, String> channel : channels.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("channelId", channel.getKey());
            item.addProperty("channelDes", channel.getValue());
            list.add(item);
        }
        return answer(1, "", list);
    }

    JsonObject balance(String username, boolean vouchers) {
        Account account = user(username);
        if (account == null) return answer(-2, "用户不存在", "0.00");
        return answer(1, vouchers ? "代金券刷新成功" : "平台币刷新成功",
                String.format("%.2f", vouchers ? account.vouchers : account.coins));
    }

    /** "ptb" pays platform coins at once; any other pay type is a third-party order left unpaid. */
    JsonObject order(JsonObject in) {
        Account account = user(str(in, "username"));
        if (account == null) return answer(-1, "用户不存在", null);
        double payMoney = num(in, "paymoney", 0);
        String cid = str(in, "cid");
        if (str(in, "paytype").equals("ptb")) {
            if (payMoney > account.coins) return answer(-1, "平台币余额不足", null);
            String refusal = useCoupon(account, cid, num(in, "money", 0) / 10);
            if (refusal != null) return answer(-1, refusal, null);
            account.coins -= payMoney;
            return answer(1, "支付成功", newOrder(in, true).id);
        }
        if (payMoney <= 0) return answer(-1, "订单金额错误", null);
        Order order = newOrder(in, false);
        return answer(1, "下单成功", object("orderid", order.id, "url", "http://" + host + base + "pay/page?orderid=" + order.id));
    }

    JsonObject voucherPay(JsonObject in) {
        Account account = user(str(in, "username"));
        if (account == null) return answer(-1, "用户不存在", null);
        double payMoney = num(in, "paymoney", 0);
        if (payMoney > account.vouchers) return answer(-34, "代金券余额不足", null);
        String refusal = useCoupon(account, str(in, "cid"), num(in, "money", 0));
        if (refusal != null) return answer(-1, refusal, null);
        account.vouchers -= payMoney;
        return answer(1, "支付成功", newOrder(in, true).id);
    }

    JsonObject zeroPay(JsonObject in) {
        Account account = user(str(in, "username"));
        if (account == null) return answer(-1, "用户不存在", null);
        if (num(in, "paymoney", 0) >= 0.001) return answer(-1, "订单金额不为0", null);
        String refusal = useCoupon(account, str(in, "cid"), num(in, "money", 0));
        if (refusal != null) return answer(-1, refusal, null);
        return answer(1, "支付成功", newOrder(in, true).id);
    }

    JsonObject queryOrder(JsonObject in) {
        Order order = orders.get(str(in, "orderid"));
        if (order == null) return answer(-1, "订单不存在", null);
        return order.paid ? answer(1, "已支付", order.id) : answer(0, "未支付", order.id);
    }

    JsonObject couponList(JsonObject in) {
        Account account = user(str(in, "z"));
        if (account == null) return answer(-1, "用户不存在", null);
        double money = num(in, "mm", 0);
        JsonArray list = new JsonArray();
        for (Coupon coupon : coupons.values()) {
            if (!coupon.username.equals(account.username) || coupon.used) continue;
            JsonObject item = object("id", coupon.id, "name", coupon.name, "coupon_money", amount(coupon.money),
                    "min_money", amount(coupon.minMoney), "av", money >= coupon.minMoney ? "1" : "0");
            list.add(item);
        }
        return answer(1, "", list);
    }

    JsonObject giftList(JsonObject in) {
        String username = str(in, "username");
        List<JsonObject> rows = new ArrayList<>();
        for (Gift gift : gifts) {
            String code = gift.codes.get(username);
            int left = gift.stock - gift.codes.size();
            rows.add(object("id", gift.id, "name", gift.name, "excerpt", gift.excerpt,
                    "instructions", gift.instructions, "percentage", "" + left * 100 / gift.stock,
                    "part_num", "" + gift.codes.size(), "getstatus", code == null ? "0" : "1",
                    "code", code == null ? "" : code));
        }
        return paged(rows, in, PAGE_SIZE);
    }

    JsonObject receiveGift(JsonObject in) {
        Account account = user(str(in, "username"));
        if (account == null) return answer(-1, "请先登录", null);
        Gift gift = gifts.stream().filter(g -> g.id.equals(str(in, "giftid"))).findFirst().orElse(null);
        if (gift == null) return answer(-1, "礼包不存在", null);
        if (gift.codes.containsKey(account.username)) return answer(-1, "您已领取过该礼包", null);
        if (gift.codes.size() >= gift.stock) return answer(-2, "礼包已领完", null);
        String code = gift.id + Long.toString(Math.abs(random.nextLong()), 36).toUpperCase();
        gift.codes.put(account.username, code);
        return answer(1, "领取成功", code);
    }

    /** type "1": opened servers, latest first; "0": coming servers, soonest first. */
    JsonObject serverList(JsonObject in) {
        long now = System.currentTimeMillis();
        boolean opened = !str(in, "type").equals("0");
        List<JsonObject> rows = new ArrayList<>();
        servers.stream().filter(s -> (s.openTime <= now) == opened)
                .sorted(opened ? Comparator.comparingLong((Server s) -> -s.openTime) : Comparator.comparingLong((Server s) -> s.openTime))
                .forEach(s -> rows.add(object("servername", s.name,
                        "day", new SimpleDateFormat("MM-dd").format(new Date(s.openTime)),
                        "hour", new SimpleDateFormat("HH:mm").format(new Date(s.openTime)))));
        return paged(rows, in, 10);
    }

    JsonObject userCenter(JsonObject in) {
        Account account = user(str(in, "username"));
        if (account == null) return answer(-1, "用户不存在", null);
        JsonObject data = new JsonObject();
        data.add("uinfo", object("nicename", account.username, "avatar", "", "money", amount(account.coins),
                "id_card", account.birth != null ? "1" : "0"));
        data.add("ginfo", object("fanli", fanli));
        JsonObject activity = guideRows().stream().filter(g -> g.get("tag").getAsString().equals("活动")).findFirst().orElse(null);
        data.add("post", activity == null ? object("t_desc", "", "url", "")
                : object("t_desc", activity.get("post_title").getAsString(), "url", activity.get("url").getAsString()));
        return answer(1, "", data);
    }

    /** Checks the 18-character ID number (digits, a final digit or X, a real birth date, checksum). */
    JsonObject realName(JsonObject in) {
        Account account = user(str(in, "i"));
        if (account == null) return answer(-1, "用户不存在", "用户不存在");
        if (str(in, "r").isEmpty()) return answer(-1, "请填写真实姓名", "请填写真实姓名");
        String id = str(in, "id").toUpperCase();
        LocalDate birth = null;
        if (id.matches("\\d{17}[\\dX]")) {
            int sum = 0;
            int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
            try {
                if ("10X98765432".charAt(sum % 11) == id.charAt(17)) {
                    birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                }
            } catch (Exception ignored) {
                // no such date
            }
        }
        if (birth == null || birth.isAfter(LocalDate.now())) return answer(-1, "身份证号码错误", "身份证号码错误");
        account.birth = birth;
        return answer(1, "实名认证成功", "实名认证成功");
    }

    JsonObject cancel(JsonObject in) {
        Account account = user(str(in, "username"));
        if (account == null) return answer(-1, "用户不存在", null);
        account.cancelled = true;
        return answer(1, "账号已注销", null);
    }

    /** Pages for WebViews: the customer service, an order's pay page, anything else by title. */
    void page(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String body;
        if (path.equals("pay/page")) {
            Order order = orders.get(query.get("orderid"));
            if (order == null) {
                send(exchange, 404, "text/plain", "no such order");
                return;
            }
            body = "<h3>订单 " + order.id + "</h3><p>" + escape(order.productName) + "</p><p>应付 " + amount(order.payMoney)
                    + " 元</p><p>" + (order.paid ? "已支付" : "待支付") + "</p>";
        } else if (path.equals("kefu")) {
            body = "<h3>客服中心</h3><p>用户 " + escape(query.get("username")) + "，游戏 " + escape(query.get("gameid")) + "</p>";
        } else {
            body = "<h3>" + escape(query.getOrDefault("t", path)) + "</h3>";
        }
        send(exchange, 200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    // ---- helpers ----------------------------------------------------------------------------

    String host = "127.0.0.1";

    void newAccount(String username, String password) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        account.trumpetusername = username + "_" + ids.incrementAndGet();
        accounts.put(username, account);
    }

    /** The guides with the URL of their page on this server. */
    List<JsonObject> guideRows() {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject guide : guides) {
            JsonObject row = guide.deepCopy();
            row.addProperty("url", "http://" + host + base + "page?t="
                    + java.net.URLEncoder.encode(guide.get("post_title").getAsString(), StandardCharsets.UTF_8));
            rows.add(row);
        }
        return rows;
    }

    Account user(String username) {
        Account account = accounts.get(username);
        return account == null || account.cancelled ? null : account;
    }

    int realNameType(Account account) {
        if (account.birth == null) return 0;
        return Period.between(account.birth, LocalDate.now()).getYears() >= 18 ? 2 : 1;
    }

    /** Uses up the user's coupon cid ("0" or empty: none) on an order of money yuan; null when fine. */
    String useCoupon(Account account, String cid, double money) {
        if (cid.isEmpty() || cid.equals("0")) return null;
        Coupon coupon = coupons.get(cid);
        if (coupon == null || !coupon.username.equals(account.username)) return "抵扣券不存在";
        if (coupon.used) return "抵扣券已使用";
        if (money < coupon.minMoney) return "未满足抵扣券使用条件";
        coupon.used = true;
        return null;
    }

    Order newOrder(JsonObject in, boolean paid) {
        Order order = new Order();
        order.id = "SDK" + ids.incrementAndGet();
        order.payType = str(in, "paytype");
        order.productName = str(in, "productname");
        order.cid = str(in, "cid");
        order.payMoney = num(in, "paymoney", 0);
        order.paid = paid;
        orders.put(order.id, order);
        return order;
    }

    /** One page ("page", from 1) of the rows: {now_page, total_page, lists}. */
    JsonObject paged(List<JsonObject> rows, JsonObject in, int size) {
        int total = Math.max(1, (rows.size() + size - 1) / size);
        int page = (int) Math.max(1, num(in, "page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) list.add(rows.get(i));
        JsonObject data = new JsonObject();
        data.addProperty("now_page", page);
        data.addProperty("total_page", total);
        data.add("lists", list);
        return answer(1, "", data);
    }

    void loadGifts() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PlatformApi.class.getResourceAsStream("gifts.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] parts = line.split("\\|");
                Gift gift = new Gift();
                gift.id = parts[0];
                gift.name = parts[1];
                gift.excerpt = parts[2];
                gift.instructions = parts[3];
                gift.stock = Integer.parseInt(parts[4].trim());
                gifts.add(gift);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject answer(int code, String msg, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("a", code);
        out.addProperty("b", msg);
        if (data instanceof JsonElement) out.add("c", (JsonElement) data);
        else if (data != null) out.addProperty("c", data.toString());
        return out;
    }

    static JsonObject object(String... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    static String str(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static double num(JsonObject in, String key, double fallback) {
        try {
            return Double.parseDouble(str(in, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String amount(double value) {
        return String.format("%.2f", value);
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
