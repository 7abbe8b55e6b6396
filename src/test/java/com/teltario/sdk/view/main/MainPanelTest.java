/*
 * Drives the SDK's main panel end to end from a started game: each test logs an account in through
 * GameRun, opens the panel, then waits on the top fragment or on panel texts before asserting.
 * panelOf bundles start, login and panel opening in that order. panelTexts reads every text of the
 * main dialog fragment held by the MainFragmentHelper singleton. Tests that check relative times
 * first fix the clock at noon, so counts such as minutes-until and minutes-ago come out as fixed
 * numbers. The message helper reads the account's extra map on StandInServer, which is how a read
 * is proven to reach the server and not only the screen.
 */
package com.teltario.sdk.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.view.main.article.ArticleFragment;
import com.teltario.sdk.view.main.customer.CustomerContainerFragment;
import com.teltario.sdk.view.main.home.HomeLoadStatusFragment;
import com.teltario.sdk.view.main.messagecenter.MessageCenterFragment;
import com.teltario.sdk.view.main.messagecenter.notification.NotificationFragment;
import com.teltario.sdk.view.main.servers.ServersContainerFragment;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The main panel from the float: header, recommends, menu pages, load status. */
public class MainPanelTest extends GameTestCase {

    /**
     * The order matters: the SDK must be started and inited before login, and logged in before the
     * panel opens; all callers share one password, so only the user name is passed.
     */
    private GameActivity panelOf(String user) throws Exception {
        GameActivity game = startAndInit();
        GameRun.login(game, user, "secret123");
        GameRun.openPanel(game);
        return game;
    }

    /**
     * Goes through the singleton rather than a kept fragment reference, so it reads whatever page
     * the dialog holds now, including pages pushed over the first one.
     */
    private static String panelTexts() {
        return GameRun.texts(MainFragmentHelper.getInstance().getMainDialogFragment().getView());
    }

    @Test
    public void panelShowsUserAndRecommendsOpensFirstAndMenuOpensServers() throws Exception {
        // Noon keeps today and tomorrow apart: the server rows below are matched as today,
        // tomorrow and a full date, which could shift if the clock sat near midnight.
        GameRun.clockAtNoon();
        GameActivity game = panelOf("panel_nav");
        // The panel opens on the first recommend, an ArticleFragment; waiting on its text as well
        // as its class avoids asserting on a page that exists but hasn't loaded.
        GameRun.waitFor("first recommend opened", () -> GameRun.panelTop() instanceof ArticleFragment
                && panelTexts().contains("新服开启公告"));
        String texts = panelTexts();
        assertTrue(texts, texts.contains("游戏资讯") && texts.contains("开服表") && texts.contains("消息"));

        Fragment servers = GameRun.openMenu(game, "servers_menu_tag");
        assertTrue(servers instanceof ServersContainerFragment);
        GameRun.waitFor("coming servers", () -> GameRun.texts(servers.getView()).contains("S3区"));
        String shown = GameRun.texts(servers.getView());
        // The pattern fixes row order and format: upcoming S3 today with 29 or 30 minutes left, so
        // a minute boundary crossed during the run doesn't fail it, then S4 tomorrow, S5 with a
        // full date, then past servers S2 today and S1 dated; cells are joined by " | ".
        assertTrue(shown, shown.contains("即将开服") && shown.contains("历史开服") && shown.matches("(?s).*S3区 \\| 今天 \\d\\d:\\d\\d（(29|30)分钟后） \\| S4区 \\| 明天 \\d\\d:\\d\\d \\| "
                + "S5区 \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d .*S2区 \\| 今天 \\d\\d:\\d\\d \\| S1区 \\| \\d{4}-.*"));
    }

    @Test
    public void loadStatusShowsFailureAndRetryReloads() throws Exception {
        GameActivity game = startAndInit();
        StandInServer.Account account = StandInServer.addAccount("panel_fail", "secret123");
        // Set before login so the recommend request fails, which leaves the panel on its
        // load-status page with the error piece shown.
        account.extra.put("recommends_down", true);
        GameRun.login(game, "panel_fail", "secret123");
        GameRun.openPanel(game);
        // The cast holds only because the recommends are down; with them up the top page would be
        // an ArticleFragment.
        HomeLoadStatusFragment status = (HomeLoadStatusFragment) GameRun.panelTop();
        View error = status.getView().findViewById(GameRun.id(game, "teltario_piece_error"));
        GameRun.waitFor("failure shown", () -> error.getVisibility() == View.VISIBLE);

        // Cleared before the tap so the retry succeeds, which the wait proves by the top page
        // turning into an ArticleFragment.
        account.extra.remove("recommends_down");
        error.performClick();
        GameRun.waitFor("reloaded", () -> GameRun.panelTop() instanceof ArticleFragment);
    }

    @Test
    public void readingAMessageOrANotificationClearsItsDotOnTheServerAndInTheList() throws Exception {
        GameRun.clockAtNoon();
        GameActivity game = panelOf("panel_msg");
        Fragment center = GameRun.openMenu(game, "message_menu_tag");
        assertTrue(center instanceof MessageCenterFragment);
        GameRun.waitFor("messages", () -> GameRun.texts(center.getView()).contains("礼包到账"));
        String texts = GameRun.texts(center.getView());
        // Newest message first: one dated today and 10 minutes ago, which follows from the noon
        // clock, then an older one shown with a full date.
        assertTrue(texts, texts.matches("(?s).*礼包到账 .*今天 \\d\\d:\\d\\d（10分钟前）.*欢迎 .*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"));
        View dot = center.getView().findViewById(GameRun.id(game, "teltario_message_item_unread_hint"));
        assertEquals(View.VISIBLE, dot.getVisibility());

        ((View) dot.getParent().getParent()).performClick();
        // The tap went to the dot's grandparent, the row; this wait checks the server-side status
        // of the first message in the list, so the read must reach the server, not just hide the
        // dot.
        GameRun.waitFor("read", () -> "read".equals(message("panel_msg", "messages").get("status")));
        GameRun.waitFor("dot gone", () -> center.getView().findViewById(GameRun.id(game, "teltario_message_item_unread_hint")).getVisibility() != View.VISIBLE);

        // The notification list is a child fragment of the message center, found by type; get()
        // throws if none has been added.
        Fragment notices = center.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof NotificationFragment).findFirst().get();
        GameRun.waitFor("notifications", () -> GameRun.texts(notices.getView()).contains("停服维护通知"));
        View noticeDot = notices.getView().findViewById(GameRun.id(game, "teltario_message_item_unread_hint"));
        ((View) noticeDot.getParent().getParent()).performClick();
        GameRun.waitFor("notification read", () -> "read".equals(message("panel_msg", "notifications").get("status")));
        // Reuses the dot found before the tap, so it checks that this same view was hidden.
        GameRun.waitFor("its dot gone", () -> noticeDot.getVisibility() != View.VISIBLE);
    }

    @Test
    public void customerServiceListsQuestionsByTypeAndShowsContacts() throws Exception {
        GameActivity game = panelOf("panel_cs");
        Fragment customer = GameRun.openMenu(game, "customer_menu_tag");
        assertTrue(customer instanceof CustomerContainerFragment);
        GameRun.waitFor("questions", () -> GameRun.texts(customer.getView()).contains("返利"));
        String texts = GameRun.texts(customer.getView());
        // Both type names and a question of the second type must be listed before the contacts are
        // checked.
        assertTrue(texts, texts.contains("账号") && texts.contains("充值") && texts.contains("返利何时发放？"));

        customer.getView().findViewById(GameRun.id(game, "teltario_customer_contacts_menu")).performClick();
        // A fixed idle stands in for a wait here, so the contacts page must appear within 100 ms
        // of idling.
        GameRun.idle(100);
        assertTrue(panelTexts(), panelTexts().contains("客服QQ") && panelTexts().contains("400-000-0000"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> message(String user, String list) {
        // Returns the first entry of the named list in the account's extra map; it throws if the
        // user is unknown or the list is absent or empty, and the unchecked cast relies on the
        // list holding maps.
        return ((List<Map<String, Object>>) StandInServer.ACCOUNTS.get(user).extra.get(list)).get(0);
    }
}
