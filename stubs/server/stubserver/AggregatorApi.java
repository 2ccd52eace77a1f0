// Stand-in for the aggregator server (part of StubServer, stubs/server): see the class comment.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The aggregator server's stand-in, under /xg/. The SDK posts its parameters as a JSON object and
 * gets {"code": 0 on success, "msg": text, "data": object}.
 * <ul>
 * <li>login: username, gameid, channel_uid required; the user id is the one this server gave
 * that channel user in that game (a new one on first login); account is the username.</li>
 * <li>order: a user id this server gave, a non-empty game_order_id and a price (fen) above 0;
 * orderNo is "XG" + appid + a running number, extraParam the game's order id.</li>
 * <li>role: a channel user that logged in here and a role id; the role is kept.</li>
 * </ul>
 */
public class AggregatorApi {
    private final Gson gson = new Gson();
    /** "gameid/channel_uid" -> user id */
    private final Map<String, String> users = new HashMap<>();
    private final Set<String> channelUsers = new HashSet<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<Map<String, String>> roles = new ArrayList<>();

    void register(HttpServer http, String base) {
        http.createContext(base, exchange -> {
            String action = exchange.getRequestURI().getPath().substring(base.length());
            Map<String, String> params = gson.fromJson(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            if (params == null) {
                params = new HashMap<>();
            }
            JsonObject answer;
            synchronized (this) {
                if (action.equals("login")) {
                    answer = login(params);
                } else if (action.equals("order")) {
                    answer = order(params);
                } else if (action.equals("role")) {
                    answer = role(params);
                } else {
                    answer = reply(404, "unknown action " + action, null);
                }
            }
            send(exchange, answer);
        });
    }

    /** Roles received so far (each the posted parameters). */
    public synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    private JsonObject login(Map<String, String> params) {
        if (empty(params.get("username")) || empty(params.get("gameid")) || empty(params.get("channel_uid"))) {
            return reply(1001, "登录参数错误", null);
        }
        String key = params.get("gameid") + "/" + params.get("channel_uid");
        String userId = users.get(key);
        if (userId == null) {
            userId = String.valueOf(100001 + users.size());
            users.put(key, userId);
            channelUsers.add(params.get("channel_uid"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", userId);
        data.addProperty("account", params.get("username"));
        return reply(0, "登录成功", data);
    }

    private JsonObject order(Map<String, String> params) {
        if (empty(params.get("user_id")) || !users.containsValue(params.get("user_id"))) {
            return reply(1002, "用户未登录", null);
        }
        if (empty(params.get("game_order_id"))) {
            return reply(1003, "缺少游戏订单号", null);
        }
        int price;
        try {
            price = Integer.parseInt(params.get("price"));
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) {
            return reply(1004, "订单金额错误", null);
        }
        Map<String, String> order = new HashMap<>(params);
        order.put("orderNo", String.format("XG%s%06d", params.get("appid"), orders.size() + 1));
        orders.add(order);
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", order.get("orderNo"));
        data.addProperty("extraParam", params.get("game_order_id"));
        return reply(0, "下单成功", data);
    }

    private JsonObject role(Map<String, String> params) {
        if (!channelUsers.contains(params.get("channel_uid"))) {
            return reply(1002, "用户未登录", null);
        }
        if (empty(params.get("role_id"))) {
            return reply(1005, "缺少角色id", null);
        }
        roles.add(new HashMap<>(params));
        return reply(0, "提交成功", null);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject reply(int code, String msg, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private void send(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
