package com.teltario.sdk.dialog.loginqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.common.helper.RepeatHelper;
import com.teltario.sdk.view.login.LoginSteps;
import com.teltario.standin.Login2Routes;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class LoginQueueTest extends GameTestCase {

    /** After login the queue shows high-paid user, vouchers, rebates and the text pop-up, each after the last closes. */
    @Test
    public void queueShowsEachDialogInTurn() throws Exception {
        LoginSteps.prepare();
        Login2Routes.REBATES.clear();
        Login2Routes.LOGIN_POPUPS.clear();
        GameActivity game = startAndInit();
        StandInServer.Account account = StandInServer.addAccount("queue_all", "secret123");
        // This paid total makes the account a high-paid user, and the high-paid user dialog is the
        // first one the test expects.
        account.extra.put("paid_total", 2000.0);
        Map<String, Object> voucher = new HashMap<>();
        voucher.put("_id", "v1");
        voucher.put("voucher_name", "首充代金券");
        voucher.put("discount_money", 6);
        voucher.put("usage_money", 30);
        // Expiry is in epoch seconds, seven days (7 × 86400) from now, so the voucher is still
        // valid at login.
        voucher.put("expiry_time", System.currentTimeMillis() / 1000 + 7 * 86400);
        Login2Routes.list(account, "user_vouchers.pending").add(voucher);
        Login2Routes.REBATES.add(map("_id", "r1", "name", "累充返利", "content", "<p>充值返利</p>", "desc", "满100元返10%"));
        Login2Routes.LOGIN_POPUPS.add(map("_id", "t1", "type", "content", "title", "开服公告", "content", "欢迎来到一区", "repeat", "always"));

        LoginSteps.login(game, "queue_all", "secret123");

        // null as previous accepts any showing dialog. Each later wait passes the dialog just
        // closed, so that dialog cannot be matched again.
        Dialog highPaid = waitDialog("尊享专属客服", null);
        LoginSteps.view(highPaid, "teltario_dialog_high_paid_user_negative").performClick();
        Dialog vouchers = waitDialog("首充代金券", highPaid);
        // The voucher's usage_money of 30 appears as its condition text.
        assertTrue(GameRun.texts(vouchers.getWindow().getDecorView()).contains("满30元可用"));
        LoginSteps.view(vouchers, "teltario_dialog_voucher_close").performClick();
        Dialog rebates = waitDialog("累充返利", vouchers);
        assertTrue(GameRun.texts(rebates.getWindow().getDecorView()).contains("活动规则 | 满100元返10%"));
        LoginSteps.view(rebates, "teltario_dialog_rebate_close").performClick();
        Dialog text = waitDialog("欢迎来到一区", rebates);
        LoginSteps.view(text, "teltario_dialog_login_text_negative").performClick();
        GameRun.idle(500);
        // By the end of the queue the account's pending voucher list is empty.
        assertTrue(Login2Routes.list(account, "user_vouchers.pending").isEmpty());
        assertTrue(StandInServer.REQUESTS.toString().contains("login-popups?type=content"));
    }

    /** A rebate step opted out of for today passes to the next step instead of stalling the queue. */
    @Test
    public void rebateOptedOutTodayPassesOn() throws Exception {
        LoginSteps.prepare();
        Login2Routes.REBATES.clear();
        Login2Routes.LOGIN_POPUPS.clear();
        GameActivity game = startAndInit();
        // REPEAT_ID is marked as rejected for today before login. The request log is then cleared,
        // so only this test's login requests are searched.
        RepeatHelper.alwaysStatusRejectInToday("REPEAT_ID");
        StandInServer.REQUESTS.clear();
        StandInServer.addAccount("queue_skip", "secret123");
        Login2Routes.REBATES.add(map("_id", "r2", "name", "今日不弹", "content", "x"));
        Login2Routes.LOGIN_POPUPS.add(map("_id", "t2", "type", "content", "title", "公告", "content", "跳过返利之后", "repeat", "once"));

        LoginSteps.login(game, "queue_skip", "secret123");

        Dialog text = waitDialog("跳过返利之后", null);
        assertTrue(text.isShowing());
        // No game-rebates request was made at all. The skipped step passed on without fetching,
        // and the text pop-up still showed.
        assertEquals(-1, StandInServer.REQUESTS.toString().indexOf("game-rebates"));
    }

    private static Dialog waitDialog(String text, Dialog previous) {
        // A dialog counts only when it differs from previous, is showing and has the text
        // somewhere in its view tree. An earlier dialog that is slow to close is therefore not
        // matched.
        GameRun.waitFor("dialog " + text, () -> GameRun.latestDialog() != null && GameRun.latestDialog() != previous
                && GameRun.latestDialog().isShowing()
                && GameRun.texts(GameRun.latestDialog().getWindow().getDecorView()).contains(text));
        Dialog dialog = GameRun.latestDialog();
        assertNotSame(previous, dialog);
        return dialog;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read as key, value pairs in order. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
