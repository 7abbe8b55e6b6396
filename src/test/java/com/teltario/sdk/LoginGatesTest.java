/*
 * Checks what stands between the game's login button and the login screen. Each test boots the
 * game and sets one switch: the privacy-policy meta-data, or per-game entries keyed by game id
 * "1001" in the static LoginRoutes maps. It then taps the button and reads the dialogs, started
 * activities and server requests that follow. Entries put into LoginRoutes are removed in finally
 * blocks so later tests see the defaults.
 */
package com.teltario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.standin.LoginRoutes;
import com.teltario.standin.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The gates between the game's "登录" and the login screen: privacy consent, pre-download, notice. */
public class LoginGatesTest extends GameTestCase {

    @Test
    public void privacyConsentBlocksUntilAgreedAndIsRemembered() throws Exception {
        GameActivity game = startAndInit();
        // Robolectric's own package record is edited in place, so the flag is there when the login
        // path reads the app's meta-data; a bundle is made if the app has none.
        ApplicationInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        if (app.metaData == null) {
            app.metaData = new Bundle();
        }
        app.metaData.putString("teltario_privacy_policy", "true");
        // Only requests made after this index count, so traffic from startup cannot hide or fake a
        // pre-download call.
        int requests = StandInServer.REQUESTS.size();
        game.click("登录");
        GameRun.idle(200);
        Dialog policy = GameRun.latestDialog();
        assertTrue(GameRun.texts(policy.getWindow().getDecorView()).contains("《隐私政策》"));
        // The policy cannot be dismissed with back or an outside tap, so the only way on is one of
        // its buttons.
        assertFalse(shadowOf(policy).isCancelable());
        assertFalse(StandInServer.REQUESTS.subList(requests, StandInServer.REQUESTS.size()).toString().contains("pre-download"));

        // refusing shows the reject dialog; "返回" goes back to the policy
        click(policy, "teltario_privacy_policy_cancel");
        Dialog reject = GameRun.latestDialog();
        assertTrue(GameRun.texts(reject.getWindow().getDecorView()).contains("退出游戏"));
        click(reject, "teltario_dialog_common_positive");
        assertFalse(reject.isShowing());
        assertTrue(policy.isShowing());

        click(policy, "teltario_privacy_policy_confirm");
        assertFalse(policy.isShowing());
        Activity login = GameRun.loginScreen(game);
        login.onBackPressed();
        GameRun.idle(100);

        // agreed once: the next login goes straight on
        ShadowDialog.reset();
        game.click("登录");
        GameRun.loginScreen(game);
        assertNull(GameRun.latestDialog());
    }

    @Test
    public void preDownloadOnBlocksWithTheOpeningTimeUntilItsTitleIsDoubleTapped() throws Exception {
        GameActivity game = startAndInit();
        // The opening time is in Unix seconds, three days ahead, so the game counts as not yet
        // open; the expected text is formatted from the same value times 1000.
        long opens = System.currentTimeMillis() / 1000 + 3 * 24 * 3600;
        LoginRoutes.PRE_DOWNLOAD_OPENS.put("1001", opens);
        LoginRoutes.PRE_DOWNLOAD_BACKDOOR.put("1001", true);
        int requests = StandInServer.REQUESTS.size();
        try {
            game.click("登录");
            GameRun.waitFor("the pre-download dialog", () -> GameRun.latestDialog() != null && GameRun.latestDialog().isShowing());
            String shown = GameRun.texts(GameRun.latestDialog().getWindow().getDecorView());
            // The pattern carries its own spaces because the message puts one on each side of the
            // time; it formats in the Chinese locale and the JVM's default zone.
            String time = new SimpleDateFormat(" M月d日 HH:mm ", Locale.CHINA).format(new Date(opens * 1000L));
            assertTrue(shown, shown.contains("该游戏将在" + time + "开服，敬请期待。"));
            assertTrue(shown, shown.contains("查看开服信息"));
            GameRun.idle(500);
            // While the dialog is up, no activity has started and no login-announces request was
            // made, so the notice step has not been reached.
            assertNull(shadowOf(game).peekNextStartedActivity());
            assertFalse(StandInServer.REQUESTS.subList(requests, StandInServer.REQUESTS.size()).toString()
                    .contains("login-announces"));

            // pre-download-check lets a double tap on the title skip it
            android.view.View title = GameRun.latestDialog().findViewById(GameRun.id(game, "teltario_dialog_common_title"));
            // Two touches on the title make the double tap that the backdoor entry for "1001"
            // allows.
            GameRun.touch(title, 5, 5);
            GameRun.touch(title, 5, 5);
            GameRun.loginScreen(game);
        } finally {
            LoginRoutes.PRE_DOWNLOAD_OPENS.remove("1001");
            LoginRoutes.PRE_DOWNLOAD_BACKDOOR.remove("1001");
        }
    }

    @Test
    public void emergencyNoticeShowsItsDialogAndClosingItOpensLogin() throws Exception {
        GameActivity game = startAndInit();
        Map<String, Object> notice = new HashMap<>();
        notice.put("content", "今晚 22:00 停服维护");
        notice.put("emergency", true);
        LoginRoutes.NOTICES.put("1001", notice);
        LoginRoutes.PRE_DOWNLOAD_OPENS.put("1001", System.currentTimeMillis() / 1000 - 3600); // opened: status "off" passes
        try {
            game.click("登录");
            GameRun.waitFor("the notice", () -> GameRun.latestDialog() != null && GameRun.latestDialog().isShowing());
            Dialog dialog = GameRun.latestDialog();
            String shown = GameRun.texts(dialog.getWindow().getDecorView());
            assertTrue(shown, shown.contains("今晚 22:00 停服维护") && shown.contains("返回登录"));
            assertNull(shadowOf(game).peekNextStartedActivity());

            click(dialog, "teltario_toolbar_back");
            Activity login = GameRun.loginScreen(game);
            // The login screen runs inside the SDK's proxy activity.
            assertEquals("com.teltario.sdk.base.ProxyActivity", login.getClass().getName());
        } finally {
            LoginRoutes.NOTICES.remove("1001");
            LoginRoutes.PRE_DOWNLOAD_OPENS.remove("1001");
        }
    }

    /**
     * Resolves the view id by name in the dialog's own package, clicks it, and idles 50 ms so work
     * posted by the click runs before the test looks again.
     */
    private static void click(Dialog dialog, String id) {
        dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id",
                dialog.getContext().getPackageName())).performClick();
        GameRun.idle(50);
    }
}
