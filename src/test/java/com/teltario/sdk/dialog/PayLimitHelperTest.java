/*
 * Drives the server's pay limits for minors from start to end. Each test logs in an account with a
 * chosen real-name status and age, then starts a pay, either by the game's button or through the
 * QuickSDK pay adapter. It then waits for the latest dialog by its title, checks the dialog's text
 * and how Back and its button behave, and checks which pay callback the game hears. The helpers
 * share mGame, so loggedIn must run before pay or any click. The request log is compared before
 * and after a pay to show whether an order was made.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quicksdk.Sdk;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The server's pay check for minors and how each reason ends: a dialog, then pay or a cancel. */
public class PayLimitHelperTest extends GameTestCase {

    /**
     * Set by loggedIn and read by pay and the clicks. Every test calls loggedIn first, so in these
     * tests it is never read as null.
     */
    private GameActivity mGame;

    /** An account of this age ("" id status = no real name yet), logged in from the game. */
    private void loggedIn(String name, String idStatus, int age) throws Exception {
        mGame = GameRun.startAndInit();
        StandInServer.Account account = StandInServer.addAccount(name, "secret123");
        account.idStatus = idStatus;
        // An age of zero or less leaves the account with no real name and no ID card, which the
        // no-real-name test relies on. Only a positive age fills them in.
        if (age > 0) {
            account.realName = "李四";
            // The birth date is the given number of years plus one day before today, written as
            // yyyyMMdd, so the birthday has already passed. For age 17 the ID card is 110101, then
            // that date, then 1234, and the age counted from it is exactly 17.
            account.idCard = "110101" + LocalDate.now().minusYears(age).minusDays(1)
                    .format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
            // in the hours a minor may play (the login check lets them in)
            account.extra.put("minor_may_play", true);
        }
        GameRun.login(mGame, name, "secret123");
        // Gives the login and its follow-up requests time to finish before the test clicks pay.
        GameRun.idle(600);
    }

    /** The game pays this amount for cp-<n> through its QuickSDK pay adapter, as its button does. */
    private void pay(String cpOrder, double amount) {
        // Every call builds the same goods and role fields. Only the cp order id and the amount
        // differ from call to call.
        OrderInfo order = new OrderInfo();
        order.setCpOrderID(cpOrder);
        order.setGoodsID("gold");
        order.setGoodsName("金币");
        order.setCount(1);
        order.setExtrasParams("example");
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("1");
        role.setServerName("一区");
        role.setGameRoleName("勇者");
        role.setGameRoleLevel("10");
        // The UID comes from the adapter's logged-in user, so this needs the login done by
        // loggedIn. The QuickSDK order id is the cp order id with qk- in front, for example
        // qk-cp-17a.
        String uid = Sdk.getInstance().getAdapterFactory(mGame.getApplication()).adtUser().getUserInfo(mGame).getUID();
        Sdk.getInstance().getAdapterFactory(mGame.getApplication()).adtPay()
                .pay(mGame, "qk-" + cpOrder, Sdk.getInstance().makeChannelOrder(order, uid, amount), order, role);
    }

    private Dialog titledDialog(String title) {
        // Waits until the newest dialog is showing and its title matches this text exactly. A
        // dialog with another title, or one that is no longer showing, is passed over.
        GameRun.waitFor(title, () -> GameRun.latestDialog() != null && GameRun.latestDialog().isShowing()
                && title.contentEquals(text(GameRun.latestDialog(), "teltario_dialog_common_title")));
        return GameRun.latestDialog();
    }

    private static View view(Dialog dialog, String id) {
        // Looks up the id by its name among the dialog's own package resources. getIdentifier
        // gives 0 for an unknown name.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    private static CharSequence text(Dialog dialog, String id) {
        View view = view(dialog, id);
        // A missing view, or one that is not a TextView, reads as empty text. That way the title
        // check in titledDialog keeps waiting instead of throwing.
        return view instanceof TextView ? ((TextView) view).getText() : "";
    }

    @Test
    public void realNameInReviewShowsItsNoticeAndTheOrderIsCancelled() throws Exception {
        loggedIn("limit_review1", "processing", 30);
        // Marks where the request log stands, so that only requests made after the click are
        // searched for /orders.
        int before = StandInServer.REQUESTS.size();
        mGame.click("支付");
        Dialog notice = titledDialog("实名认证");
        assertTrue(text(notice, "teltario_dialog_common_content").toString().contains("24小时"));
        // Back closes this notice, and the game then hears a cancel for cp-1, the order its pay
        // button started.
        notice.onBackPressed();
        GameRun.waitFor("pay cancel", () -> GameActivity.HEARD.contains("pay:cancel:cp-1"));
        assertFalse(StandInServer.REQUESTS.subList(before, StandInServer.REQUESTS.size()).toString().contains("/orders"));
    }

    @Test
    public void noRealNameAsksForItThenAnAdultPays() throws Exception {
        loggedIn("limit_rn1", "", 0);
        mGame.click("支付");
        // With no real name, the pay check opens the real-name dialog rather than a notice.
        GameRun.waitFor("real-name dialog", () -> GameRun.latestDialog() instanceof com.teltario.sdk.dialog.realname.RealNameDialog);
        Dialog realName = GameRun.latestDialog();
        ((EditText) view(realName, "teltario_dialog_real_name_name_input")).setText("王五");
        ((EditText) view(realName, "teltario_dialog_real_name_id_input")).setText("110101199001011234");
        view(realName, "teltario_dialog_real_name_input_positive").performClick();
        GameRun.waitFor("real name done", () -> view(realName, "teltario_dialog_real_name_success_container").getVisibility() == View.VISIBLE);
        view(realName, "teltario_dialog_real_name_success_button").performClick();
        // Once an adult's real name is bound, the pay page opens and an order is made, but no pay
        // result reaches the game yet.
        GameRun.waitFor("pay page", () -> GameRun.latestDialog() instanceof PayDialog);
        GameRun.waitFor("order", () -> StandInServer.REQUESTS.toString().contains("/orders"));
        assertFalse(GameActivity.HEARD.toString().contains("pay:"));
    }

    @Test
    public void ageLimitsShowTheMinorProtectionNoticeAndCancelOnClose() throws Exception {
        loggedIn("limit_age1", "success", 17);
        // At 17, a pay of 6.0 passes the check and reaches the pay page, and closing that page
        // counts as a cancel.
        pay("cp-17a", 6.0);
        GameRun.waitFor("pay page", () -> GameRun.latestDialog() instanceof PayDialog);
        GameRun.latestDialog().dismiss();
        GameRun.waitFor("cancel", () -> GameActivity.HEARD.contains("pay:cancel:cp-17a"));

        GameRun.idle(600);
        // 120.0 is over the 100 yuan single-pay limit that the notice names, so this pay stops at
        // the minor protection notice.
        pay("cp-17b", 120.0);
        Dialog notice = titledDialog("未成年保护");
        assertTrue(text(notice, "teltario_dialog_common_content").toString().contains("单次充值不能超过100元"));
        notice.onBackPressed();
        GameRun.idle(300);
        // The notice is forced: Back leaves it showing, and only its positive button ends it, with
        // a cancel.
        assertTrue("forced: Back keeps it", notice.isShowing());
        view(notice, "teltario_dialog_common_positive").performClick();
        GameRun.waitFor("cancel", () -> GameActivity.HEARD.contains("pay:cancel:cp-17b"));
        assertFalse(notice.isShowing());
    }

    @Test
    public void underEightCannotPayAtAll() throws Exception {
        // Age 7 is under 8, where even a pay of 1.0 is refused and the notice's button reads 关闭.
        loggedIn("limit_age2", "success", 7);
        pay("cp-7", 1.0);
        Dialog notice = titledDialog("未成年保护");
        assertTrue(text(notice, "teltario_dialog_common_content").toString().contains("未满8周岁的用户，不能进行游戏消费"));
        assertEquals("关闭", text(notice, "teltario_dialog_common_positive").toString());
        view(notice, "teltario_dialog_common_positive").performClick();
        GameRun.waitFor("cancel", () -> GameActivity.HEARD.contains("pay:cancel:cp-7"));
    }
}
