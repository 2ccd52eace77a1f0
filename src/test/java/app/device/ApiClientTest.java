/*
 * Runs ApiClient against a local StubServer. It checks that answers become ResultCode and bean
 * fields, that refusals keep the server's code and message, and that HTTP errors or a stopped
 * server make the calls return null.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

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

import stubserver.StubServer;

/** ApiClient against the platform stand-in: how answers, refusals and failures come back. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    StubServer server;
    ApiClient api;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        // ApiClient is pointed at the stub through UConstants before the client is created.
        UConstants.setServerUrl(server.platformUrl());
        api = new ApiClient();
        // Cleared so that calls needing a logged-in user start out refused.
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
        // Registering the same name again is refused with code -1 and the server's message.
        ResultCode again = api.quickRegister("player1", "other12");
        assertEquals(-1, again.code);
        assertEquals("用户名已存在", again.msg);
        JsonObject login = JsonParser.parseString(api.login("player1", "secret1").data).getAsJsonObject();
        assertEquals("player1", login.get("username").getAsString());
        server.platform.credit("player1", 30);
        // A balance of 30 comes back formatted as "30.00".
        assertEquals("30.00", api.queryBalance("{\"z\":\"2002\",\"b\":\"player1\"}").data);

        UserInfo user = new UserInfo();
        user.username = "player1";
        // The gift calls below run as this logged-in user.
        WancmsSDKAppService.userInfo = user;
        GiftResult gifts = api.getGiftList("2");
        assertEquals(2, gifts.getNow_page());
        assertEquals(2, gifts.getTotal_page());
        // Receiving the first gift listed on page 2 answers "1".
        assertEquals("1", api.receiveGift(gifts.getLists().get(0).getId()).getA());
        assertEquals(4, api.getChannels("1001").size());
        server.platform.addCoupon("player1", "满10减5", 5, 10);
        // The coupon just added is the first deduction offered for this request.
        assertEquals("满10减5", api.getDeductions("{\"z\":\"player1\",\"mm\":20}").deductions.get(0).getName());
    }

    @Test
    public void refusalsAndFailures() throws Exception {
        assertEquals("-1", api.getMainfragmentInfo().getA()); // refused: nobody logged in
        // A refusal carries no data part.
        assertNull(api.getMainfragmentInfo().getC());
        assertEquals("<html><body><h3>x</h3></body></html>", HttpClient.getInstance().get(server.platformUrl() + "page?t=x"));
        try {
            // A non-200 status throws, and the exception message carries the status code.
            HttpClient.getInstance().get(server.platformUrl() + "pay/page?orderid=none");
            fail();
        } catch (Exception e) {
            assertEquals("HTTP request is not success,Request code is 404", e.getMessage());
        }
        UConstants.setServerUrl(server.platformUrl() + "nothing/"); // HTTP 404
        // An HTTP 404 on login gives null rather than an exception.
        assertNull(api.login("a", "b"));
        // Once the server is stopped, connection failures also come back as null from each call.
        server.stop();
        UConstants.setServerUrl(server.platformUrl());
        assertNull(api.quickRegister("player2", "secret2"));
        assertNull(api.getGiftList("1"));
        assertNull(api.getChannels("1001"));
        assertNull(api.getMainfragmentInfo());
    }
}
