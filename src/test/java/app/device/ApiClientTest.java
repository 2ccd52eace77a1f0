package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.domain.GiftResult;
import com.wancms.sdk.domain.ResultCode;
import com.wancms.sdk.domain.UserInfo;
import com.wancms.sdk.util.UConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** ApiClient against the platform stand-in: how answers, refusals and failures come back. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    StubServer server;
    ApiClient api;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        UConstants.setServerUrl(server.platformUrl());
        api = new ApiClient(RuntimeEnvironment.getApplication());
        WancmsSDKAppService.userInfo = null;
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void answersBecomeResultsAndBeans() {
        ResultCode registered = api.quickRegister("player1", "secret1");
        assertEquals(1, registered.code);
        assertEquals("player1", registered.username);
        assertEquals("secret1", registered.password);
        ResultCode again = api.quickRegister("player1", "other12");
        assertEquals(-1, again.code);
        assertEquals("用户名已存在", again.msg);
        assertEquals(-2, api.login("player1", "wrong").code);
        JsonObject login = JsonParser.parseString(api.login("player1", "secret1").data).getAsJsonObject();
        assertEquals("player1", login.get("username").getAsString());
        assertEquals(0, login.get("RealNameType").getAsInt());

        String balance = "{\"z\":\"2002\",\"b\":\"player1\"}";
        assertEquals("0.00", api.queryBalance(balance).data);
        server.platform.credit("player1", 30);
        assertEquals("30.00", api.queryBalance(balance).data);
        assertEquals(-2, api.queryBalance("{\"b\":\"nobody\"}").code);

        UserInfo user = new UserInfo();
        user.username = "player1";
        WancmsSDKAppService.userInfo = user;
        GiftResult gifts = api.getGiftList("2");
        assertEquals(2, gifts.getNow_page());
        assertEquals(2, gifts.getTotal_page());
        String giftId = gifts.getLists().get(0).getId();
        assertEquals("1", api.receiveGift(giftId).getA());
        assertEquals("-1", api.receiveGift(giftId).getA());
        assertEquals("1", api.getGiftList("2").getLists().get(0).getGetstatus());
        assertEquals(4, api.getChannels("1001").size());

        server.platform.addCoupon("player1", "满10减5", 5, 10);
        String coupons = "{\"z\":\"player1\",\"mm\":%s}";
        assertEquals("0", api.getDeductions(String.format(coupons, 6)).Dedumdatas.get(0).getAv());
        assertEquals("1", api.getDeductions(String.format(coupons, 20)).Dedumdatas.get(0).getAv());

        ResultCode order = api.createOrder("zfb", 6, 1, 6, "imei", "2002", "1001", "player1", "player1_1",
                "r1", "s1", "default", "gems", "60 gems", "x", "", "0");
        String orderId = JsonParser.parseString(order.data).getAsJsonObject().get("orderid").getAsString();
        assertEquals(0, api.queryOrder(orderId).code);
        server.platform.markPaid(orderId);
        assertEquals(1, api.queryOrder(orderId).code);
        assertEquals(-34, api.pay("0", "djq", 6, "imei", "1001", "default", "player1", "player1_1", "r1", "s1",
                "2002", "gems", "60 gems", "x", "", 6).code);
    }

    @Test
    public void refusalsAndFailures() {
        assertEquals("-1", api.getMainfragmentInfo().getA()); // refused: nobody logged in
        assertNull(api.getMainfragmentInfo().getC());
        UConstants.setServerUrl(server.platformUrl() + "nothing/"); // HTTP 404
        assertNull(api.login("a", "b"));
        server.stop();
        UConstants.setServerUrl(server.platformUrl());
        assertNull(api.quickRegister("player2", "secret2"));
        assertNull(api.getGiftList("1"));
        assertNull(api.getChannels("1001"));
        assertNull(api.getMainfragmentInfo());
    }
}
