/*
 * Runs the panel's trading and recycle page after a login. It reads the page's text through
 * GameRun.texts and taps views found by the text they show. openTrading sets mGame, which
 * assertBoxOpened and the id lookups then use, so each test calls it first. Whether the box
 * package is installed decides each hand-off: without it a BoxDownloadDialog appears, and with it
 * an intent for that package starts. The migrate tab appears only when PanelRoutes.GAME_SETTINGS
 * turns sub_change_game on for game 1001.
 */
package com.teltario.sdk.view.main.tradingrecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.download.BoxDownloadDialog;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.standin.PanelRoutes;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import java.util.Collections;

/** The panel's trading and recycle page: its tabs, and the hand-offs to the game box app. */
public class TradingAndRecycleTest extends GameTestCase {

    /**
     * The activity from the latest openTrading call.
     */
    private GameActivity mGame;

    /** Logs in, opens the panel and its "小号交易" recommend, until the trading list shows. */
    private Fragment openTrading(String user) throws Exception {
        mGame = startAndInit();
        GameRun.login(mGame, user, "secret123");
        GameRun.openPanel(mGame);
        // The trading page is reached through the navigation's recommend entry that shows this
        // text.
        click(MainFragmentHelper.getInstance().getMainNavigationFragment().getView(), "小号交易");
        // Waits for both the page and its second sale item, so the list has data before the test
        // reads it.
        GameRun.waitFor("trading list", () -> GameRun.panelTop() instanceof TradingAndRecycleFragment
                && GameRun.texts(GameRun.panelTop().getView()).contains("满级小号2出售"));
        return GameRun.panelTop();
    }

    @Test
    public void tradingAndRecycleOpenTheBoxAppOrItsDownloadDialog() throws Exception {
        Fragment page = openTrading("trade_user");
        String texts = GameRun.texts(page.getView());
        // (?s) lets .* match across line breaks in the joined text. The pattern fixes the tab
        // order, then the first item's name, price, listing time as yyyy-MM-dd HH:mm and a
        // trailing 88.
        assertTrue(texts, texts.matches("(?s)小号交易 \\| 小号回收 \\| 以下小号.*满级小号1出售 \\| ¥600 \\| 上架时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d \\| 88 \\| .*"));
        // Without the game setting there is no migrate tab.
        assertFalse(texts, texts.contains("小号转游"));
        // The list was fetched for items on sale in game 1001.
        assertTrue(StandInServer.REQUESTS.stream().anyMatch(r -> r.contains("buy-accounts?status=sale") && r.contains("game_id=1001")));

        RecyclerView list = page.getView().findViewById(GameRun.id(mGame, "teltario_paging_recyclerview"));
        // No box package is installed yet, so tapping the first item offers the download dialog.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertDownloadDialog();

        // Registering the box package with the shadow package manager makes the next taps open it
        // with an intent instead.
        PackageInfo box = new PackageInfo();
        box.packageName = "com.gamebox.example";
        shadowOf(mGame.getPackageManager()).installPackage(box);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The second item's intent carries its sell id in the query of the goods detail page.
        assertBoxOpened("teltario://goods_detail?", "sell_id=1001-trade-2");
        click(page.getView(), "小号回收");
        // The recycle tab's button opens the box at its recover page, with the sdk source in the
        // query.
        page.getView().findViewById(GameRun.id(mGame, "teltario_recycle_account_button")).performClick();
        assertBoxOpened("teltario://recover_account?", "source=sdk");
    }

    @Test
    public void migrateTabComesWithTheGamesSettingOnAndOffersTheBox() throws Exception {
        // The setting goes into a static map, so the finally block removes it to keep it out of
        // other tests.
        PanelRoutes.GAME_SETTINGS.put("1001", Collections.singletonMap("sub_change_game", "on"));
        try {
            Fragment page = openTrading("trade_migrate");
            // With the setting on, the migrate tab follows the other two tabs.
            assertTrue(GameRun.texts(page.getView()).startsWith("小号交易 | 小号回收 | 小号转游 |"));
            click(page.getView(), "小号转游");
            page.getView().findViewById(GameRun.id(mGame, "teltario_migrate_game_button")).performClick();
            // The box isn't installed in this test, so the migrate button offers the download
            // dialog.
            assertDownloadDialog();
        } finally {
            PanelRoutes.GAME_SETTINGS.remove("1001");
        }
    }

    private static void assertDownloadDialog() {
        GameRun.waitFor("box download dialog", () -> GameRun.latestDialog() instanceof BoxDownloadDialog
                && GameRun.latestDialog().isShowing());
        // Dismisses the dialog so later checks start with no dialog showing.
        GameRun.latestDialog().dismiss();
    }

    private void assertBoxOpened(String page, String query) {
        // Takes the next started activity's intent and checks that its data URI starts with page
        // and contains query. It also checks that the intent targets the box package and that no
        // dialog is showing.
        Intent intent = shadowOf(mGame).getNextStartedActivity();
        String uri = String.valueOf(intent.getData());
        assertTrue(uri, uri.startsWith(page) && uri.contains(query));
        assertEquals("com.gamebox.example", intent.getPackage());
        Dialog dialog = GameRun.latestDialog();
        assertFalse(dialog != null && dialog.isShowing());
    }

    /** Clicks the clickable view (or its clickable ancestor) that shows this text. */
    private static void click(View root, String text) {
        View view = find(root, text);
        // The text often sits in a child of the clickable view, so the walk climbs the parents
        // until one has a click listener.
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing clickable shows " + text);
        }
        view.performClick();
        // Lets the click's effects settle before the caller continues.
        GameRun.idle(100);
    }

    private static View find(View view, String text) {
        // Searches depth-first and returns the first match in child order. Unlike WelfarePages'
        // text search, it also matches invisible views.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
