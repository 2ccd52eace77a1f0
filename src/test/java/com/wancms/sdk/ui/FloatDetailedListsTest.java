/*
 * Robolectric tests for the user center's paged list tabs: gifts inside the welfare tab, servers
 * and deals. Each test logs in through FloatDetailedTest's setup and seeds the stub platform
 * server. It then opens a tab and drives paging by calling the list's own scroll listener. The
 * first scroll goes to a failing URL, so the page counter must stay at 1 and the same page is
 * asked for again; the next scroll, with the server given back, loads it. One more scroll past the
 * last page must raise the end-of-list toast. The statically imported helpers use that class's
 * static game and center, so login must run before open.
 */
package com.wancms.sdk.ui;

import static com.wancms.sdk.ui.FloatDetailedTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wancms.sdk.WancmsSDKAppService;
import com.wancms.sdk.util.UConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.device.ApiClient;
import app.dialog.*;
import stubserver.PlatformApi;
import testsupport.Host;

/** The user center's lists: gifts (welfare), servers, deals. */
@RunWith(RobolectricTestRunner.class)
public class FloatDetailedListsTest {
    /**
     * Stub platform behind Host.server, taken in setUp so each test can seed gifts, servers or
     * deals before opening a tab.
     */
    PlatformApi platform;

    @Before
    public void setUp() {
        // Runs the other class's @Before on a throwaway instance; it sets the static game that
        // ApiClient.getInstance(game) and the imported helpers rely on.
        new FloatDetailedTest().login();
        platform = Host.server.platform;
    }

    /** The next request fails (HTTP 404) until the platform server is given back. */
    static void failRequests(boolean fail) {
        // Appending "nothing/" sends every call to an unknown path; passing false restores the
        // plain base URL, and later loads fail until it is called.
        UConstants.setServerUrl(Host.server.platformUrl() + (fail ? "nothing/" : ""));
    }

    /** The list scrolled to its last row and come to rest. */
    static void scrollToEnd(ListView list) throws Exception {
        // Robolectric does not scroll a list by itself, so the private listener is fetched by
        // reflection and fed the callbacks a real scroll to the bottom would give.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) field.get(list);
        int count = list.getAdapter().getCount();
        // First visible row 0 and a visible count equal to the total count, e.g. onScroll(list, 0,
        // 10, 10) for ten rows, marks the last row as shown.
        listener.onScroll(list, 0, count, count);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void giftsPageReceiveCopyAndSoldOut() throws Exception {
        ApiClient api = ApiClient.getInstance(game);
        // Five other accounts each receive gift 107 before the page opens, so the counts the page
        // loads already include those receipts.
        for (int i = 0; i < 5; i++) {
            api.quickRegister("other0" + i, "secret1");
            api.post("gift/receive", "{\"username\":\"other0" + i + "\",\"giftid\":\"107\"}");
        }
        WelfareFragment welfare = (WelfareFragment) open("float_tab_welfare");
        // The gift list is the welfare fragment's only child fragment; waiting for it keeps get(0)
        // from failing on an empty list.
        Host.await(() -> welfare.getChildFragmentManager().getFragments().size() == 1);
        GiftFragment gifts = (GiftFragment) welfare.getChildFragmentManager().getFragments().get(0);
        Host.await(() -> gifts.gifts.size() == 5);
        TextView giftTab = view(welfare.getView(), "gift_text");
        view(welfare.getView(), "djq_text").performClick(); // no voucher page: the gift tab stays marked
        assertEquals(0xffffffff, giftTab.getCurrentTextColor());
        failRequests(true); // a failed next page is asked for again
        scrollToEnd(gifts.giftList);
        // After the failed request the counter has not moved past 1, so the retry asks for the
        // same page.
        Host.await(() -> gifts.page == 1);
        failRequests(false);
        // Cleared before every repeated scroll so a time check between consecutive scrolls cannot
        // skip the load.
        gifts.previousScrollTime = 0;
        scrollToEnd(gifts.giftList);
        // Five gifts on the first page plus two on the second give 7, and the short second page
        // sets noMoreData.
        Host.await(() -> gifts.gifts.size() == 7 && gifts.noMoreData);
        gifts.previousScrollTime = 0;
        scrollToEnd(gifts.giftList);
        toast("沒有更多数据");
        // A null convertView makes the adapter build a fresh row for index 6, the last of the
        // seven gifts.
        TextView soldOut = view(gifts.adapter.getView(6, null, gifts.giftList), "item_gift_fuzhi");
        assertEquals("已抢完", soldOut.getText().toString());

        view(gifts.adapter.getView(0, null, gifts.giftList), "item_gift_fuzhi").performClick();
        // Receiving a gift reloads from page 1, which is why the count drops back to 5 and row 0
        // now reports getstatus "1".
        Host.await(() -> gifts.gifts.size() == 5 && "1".equals(gifts.gifts.get(0).getGetstatus()));
        gifts.previousScrollTime = 0; // reloaded from page 1, the list pages on again
        scrollToEnd(gifts.giftList);
        Host.await(() -> gifts.gifts.size() == 7);
        String code = gifts.gifts.get(0).getCode();
        View received = gifts.adapter.getView(0, null, gifts.giftList);
        assertEquals(code, ((TextView) view(received, "item_gift_number")).getText().toString());
        // For a received gift the same button copies the shown code, toasts and opens UsageDialog.
        view(received, "item_gift_fuzhi").performClick();
        toast("复制成功，请尽早使用");
        assertEquals(code, clip());
        UsageDialog usage = (UsageDialog) ShadowDialog.getLatestDialog();
        assertEquals("使用说明:进入游戏后在设置-兑换码中输入", usage.messageView.getText().toString());
        usage.confirmView.performClick();
        assertFalse(usage.isShowing());

        gifts.receiveGift(gifts.gifts.get(0).getId()); // refused after the page was left: no toast, no crash
        view(center, "float_tab_main").performClick();
        center.getSupportFragmentManager().executePendingTransactions();
        // Gives the direct receiveGift request time to answer after the fragment has been left,
        // before the checks run.
        Thread.sleep(300);
        Host.await(() -> gifts.getActivity() == null);
        // The latest toast is still the copy message, so the refused answer showed nothing.
        assertEquals("复制成功，请尽早使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serversTabsPagesRefreshAndEndRow() throws Exception {
        // Server i started i hours ago, so S1 is the newest open server and must head the list,
        // e.g. S12 started twelve hours back.
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 12; i++) {
            platform.addServer("S" + i, now - i * 3600000L);
        }
        // A start time one day ahead puts this server on the upcoming tab.
        platform.addServer("新服", now + 86400000L);
        ServerFragment servers = (ServerFragment) open("float_tab_server");
        // The first page shows 10 of the 12 open servers.
        Host.await(() -> servers.items.size() == 10);
        assertEquals("S1", ((TextView) view(servers.adapter.getView(0, null, servers.listView), "item_server_number")).getText().toString());
        failRequests(true);
        scrollToEnd(servers.listView);
        Host.await(() -> servers.page == 1);
        failRequests(false);
        scrollToEnd(servers.listView);
        Host.await(() -> servers.items.size() == 13);
        // The second page brings the last 2 servers and one extra row flagged isOver, 12 + 1 = 13,
        // and that end row hides item_server_li1.
        assertTrue(servers.noMore && servers.items.get(12).isOver);
        assertEquals(View.GONE, view(servers.adapter.getView(12, null, servers.listView), "item_server_li1").getVisibility());
        scrollToEnd(servers.listView);
        toast("沒有更多数据");

        // Switching tabs empties the rows at once, before any answer; the upcoming tab then holds
        // the single future server and one more row.
        servers.tvSoon.performClick();
        assertEquals(0, servers.listView.getCount()); // the list is told of the emptied rows
        Host.await(() -> servers.items.size() == 2);
        assertEquals("新服", servers.items.get(0).getServername());
        // The refresh listener is private to SwipeRefreshLayout, so it is called through
        // reflection; onRefresh clears the rows at once and reloads the same tab.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(servers.refreshLayout)).onRefresh();
        assertEquals(0, servers.items.size());
        Host.await(() -> servers.items.size() == 2 && "0".equals(servers.type));
        servers.tvAlready.performClick(); // and back before an answer: only the last tab's rows
        servers.tvSoon.performClick();
        Host.await(() -> servers.items.size() == 2);
        // Leaves time for the abandoned tab's answer to arrive; the count staying at 2 shows it
        // was not added.
        Thread.sleep(300);
        Host.await(() -> true);
        assertEquals(2, servers.items.size());
    }

    @Test
    public void dealsPageAndLinkToTheBox() throws Exception {
        // Deal i is priced i*10 and its last argument is i % 3; eleven deals fill one page of 10
        // and a second page of 1.
        for (int i = 1; i <= 11; i++) {
            platform.addDeal("账号" + i, "游戏", "一区", "" + i * 10, "" + i % 3);
        }
        DealFragment deals = (DealFragment) open("float_tab_deal");
        Host.await(() -> deals.deals.size() == 10);
        failRequests(true);
        scrollToEnd(deals.listView);
        Host.await(() -> deals.page == 1);
        failRequests(false);
        scrollToEnd(deals.listView);
        Host.await(() -> deals.deals.size() == 11 && deals.reachedEnd);
        View last = deals.adapter.getView(10, null, deals.listView);
        // The first deal added shows on the last row, as "¥10" followed by its title, so deals
        // come newest first.
        assertEquals("¥10 账号1", ((TextView) view(last, "item_value")).getText() + " " + ((TextView) view(last, "item_title")).getText());
        assertEquals(View.VISIBLE, view(last, "item_server_xian").getVisibility());
        assertEquals(View.VISIBLE, view(last, "item_ios").getVisibility());
        scrollToEnd(deals.listView);
        toast("沒有更多数据");

        // Without the box app the row opens the download page with the agent query; once it is
        // installed, the same tap starts the app with actionId 3, deal 1 and gid 2002.
        deals.listView.performItemClick(last, 10, 10);
        assertEquals("http://sdk.example/cdcloud/welcome/box?ag=" + WancmsSDKAppService.agent, next().getDataString());
        Host.install("com.yswl999.gamebox");
        deals.listView.performItemClick(last, 10, 10);
        Intent box = next();
        assertEquals("com.yswl999.gamebox 3 1 2002", box.getComponent().getPackageName() + " " + box.getIntExtra("actionId", 0)
                + " " + box.getIntExtra("deal", 0) + " " + box.getStringExtra("gid"));
        // The layout's own link starts the box with deal extra 2.
        deals.dealLayout.performClick();
        assertEquals(2, next().getIntExtra("deal", 0));
    }
}
