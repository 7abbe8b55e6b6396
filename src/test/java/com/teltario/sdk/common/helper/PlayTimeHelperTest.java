/*
 * Runs a logged-in session on Robolectric's paused main looper and moves its clock on in minutes
 * to drive the periodic play-time check. Each test logs in and waits for the running start
 * request. It then idles 2 minutes to see a first record of 120, and 3 more to reach the 5-minute
 * continue check, whose answer raises a notice dialog. The account's extra map holds the values
 * the tests change between checks, and the request log read through requests shows which checks
 * were sent. A minor's notice only lets the player exit, which logs out; a tourist's notice leads
 * to real-name entry, after which the next check lets play go on.
 */
package com.teltario.sdk.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.dialog.realname.RealNameDialog;
import com.teltario.standin.LoginRoutes;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Play time after login: the records, the running check every 5 minutes, and the offline notices of a minor and a tourist. */
public class PlayTimeHelperTest extends GameTestCase {

    /**
     * Finds a view in a dialog by resource id name in the dialog's own package; returns null when
     * no such view exists.
     */
    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    private static String requests() {
        // Reads the request log under the lock on StandInServer.class, so the string is built
        // while no other holder of that lock changes it.
        synchronized (StandInServer.class) {
            return StandInServer.REQUESTS.toString();
        }
    }

    @Test
    public void aMinorPastTheHoursGetsTheServersNoticeAndExitSwitchesTheAccount() throws Exception {
        GameActivity game = GameRun.startAndInit();
        StandInServer.Account account = StandInServer.addAccount("play_a1", "secret123");
        account.idStatus = "success";
        // The birth date is 15 years and one day ago, so the holder turned 15 yesterday and counts
        // as a minor; it sits as yyyyMMdd between a 6-digit prefix and a 4-digit suffix, 18 digits
        // in all.
        account.idCard = "110101" + LocalDate.now().minusYears(15).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
        account.extra.put("minor_may_play", true);
        GameRun.login(game, "play_a1", "secret123");
        GameRun.waitFor("running start", () -> requests().contains("minor-protect-login-limit?action=start&type=running"));

        // Two minutes of looper time must leave exactly one record of 120 on the account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        GameRun.waitFor("2 minutes recorded", () -> String.valueOf(account.extra.get("play_time_records")).equals("[120]"));

        // Changed only now, so the first check was allowed and the next one is refused.
        account.extra.put("minor_may_play", false);
        // Three more minutes bring play time to 5 minutes: a continue check is sent, a second
        // record of 300 is stored and the refusal shows the notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        GameRun.waitFor("offline notice", () -> GameRun.latestDialog() != null && GameRun.latestDialog().isShowing()
                && view(GameRun.latestDialog(), "teltario_dialog_common_title") != null
                && "未成年保护".contentEquals(((TextView) view(GameRun.latestDialog(), "teltario_dialog_common_title")).getText()));
        assertTrue(requests().contains("minor-protect-login-limit?action=continue&type=running"));
        assertEquals("[120, 300]", String.valueOf(account.extra.get("play_time_records")));

        Dialog notice = GameRun.latestDialog();
        // The minor's notice has no negative button, so its positive button is the only way out,
        // and it leads to a logout.
        assertEquals(View.GONE, view(notice, "teltario_dialog_common_negative").getVisibility());
        view(notice, "teltario_dialog_common_positive").performClick();
        GameRun.waitFor("switched out", () -> GameActivity.HEARD.contains("logout:success"));
    }

    @Test
    public void aTouristPastTheAllowanceIsStoppedAndARealNameLetsTheGameGoOn() throws Exception {
        GameActivity game = GameRun.startAndInit();
        StandInServer.Account account = StandInServer.addAccount("play_t1", "secret123");
        account.extra.put("tourist_mode", true);
        // The tourist gets an allowance of 120; by the 5-minute check it is used up and the
        // tourist notice appears.
        account.extra.put(LoginRoutes.TOURIST_ALLOWANCE, 120);
        GameRun.login(game, "play_t1", "secret123");
        GameRun.waitFor("running start", () -> requests().contains("minor-protect-login-limit?action=start&type=running"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        GameRun.waitFor("2 minutes recorded", () -> String.valueOf(account.extra.get("play_time_records")).equals("[120]"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        GameRun.waitFor("tourist notice", () -> GameRun.latestDialog() != null && GameRun.latestDialog().isShowing()
                && view(GameRun.latestDialog(), "teltario_dialog_common_title") != null
                && "游客试玩结束".contentEquals(((TextView) view(GameRun.latestDialog(), "teltario_dialog_common_title")).getText()));
        Dialog notice = GameRun.latestDialog();
        view(notice, "teltario_dialog_common_positive").performClick();
        // The positive button of the tourist notice opens the real-name dialog, filled here with
        // an adult's 18-digit ID.
        GameRun.waitFor("real name", () -> GameRun.latestDialog() instanceof RealNameDialog);
        Dialog realName = GameRun.latestDialog();
        ((EditText) view(realName, "teltario_dialog_real_name_name_input")).setText("张三");
        ((EditText) view(realName, "teltario_dialog_real_name_id_input")).setText("110101199001011234");
        view(realName, "teltario_dialog_real_name_input_positive").performClick();
        GameRun.waitFor("success page", () -> view(realName, "teltario_dialog_real_name_success_container").isShown());
        view(realName, "teltario_dialog_real_name_success_button").performClick();

        // Another 5 minutes reach the next check; a split into at least 3 parts means at least 2
        // continue requests, after which no notice may be showing and the user is still logged in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        GameRun.waitFor("next check", () -> requests().split("action=continue", -1).length >= 3);
        GameRun.idle(500);
        assertFalse(GameRun.latestDialog() != null && GameRun.latestDialog().isShowing());
        assertTrue(UserManager.getSingleton().isLoggedIn());
    }
}
