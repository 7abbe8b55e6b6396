/*
 * Pays from the example game's buttons and drives the PayDialog's web page from the Java side of
 * its bridge. loggedInAdult logs in a real-named adult, and payPage clicks role info and pay until
 * getPayOrder answers code 0. call builds the argument object the page's script would send, with a
 * new callback name each time. payOnPage relies on that numbering: it waits until the script
 * evaluated in the web view starts with its call's callback name, then reads the result out of it.
 * notPaidAgain resets the pay result after each test, so the next pay answers NOT_PAY again.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.alipay.sdk.app.AlipayResult;
import com.quicksdk.Sdk;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.widget.webview.DWebView;
import com.teltario.standin.PayState;
import com.teltario.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Pay from the example game: pay check, order, the web pay page and its bridge, close and success. */
public class PayDialogTest extends GameTestCase {

    @After
    public void notPaidAgain() {
        AlipayResult.notPaid();
    }

    /** An adult, real-named account of its own, logged in from the game's button. */
    static GameActivity loggedInAdult(String name) throws Exception {
        GameActivity game = GameRun.startAndInit();
        StandInServer.Account account = StandInServer.addAccount(name, "secret123");
        account.realName = "张三";
        account.idCard = "110101199001011234";
        account.idStatus = "success";
        GameRun.login(game, name, "secret123");
        return game;
    }

    /** Clicks the game's role info and pay buttons until the pay page has its order. */
    static DWebView payPage(GameActivity game) {
        // Role info is clicked before pay, and the wait keeps asking getPayOrder until the page's
        // order is there with code 0.
        GameRun.idle(600);
        game.click("角色信息");
        game.click("支付");
        GameRun.waitFor("pay page", () -> GameRun.latestDialog() instanceof PayDialog
                && call(((PayDialog) GameRun.latestDialog()).mWebView, "getPayOrder", null).optInt("code") == 0);
        return ((PayDialog) GameRun.latestDialog()).mWebView;
    }

    /**
     * Source of the cbN callback names; it is static and never reset, so numbers keep rising
     * across tests and payOnPage must read it right after its own call.
     */
    private static int sCalls;

    /** What the page's script does: _dsbridge.call(method, {"data":..., "_dscbstub":"cbN"}). */
    static JSONObject call(DWebView web, String method, Object data) {
        try {
            // A null data becomes JSONObject.NULL, so the data key is still present.
            JSONObject args = new JSONObject().put("data", data == null ? JSONObject.NULL : data).put("_dscbstub", "cb" + (++sCalls));
            // The bridge's return is parsed as JSON; any failure becomes an AssertionError, so the
            // test fails at the call.
            return new JSONObject(web.call(method, args.toString()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String payOnPage(DWebView web, String payType) throws Exception {
        call(web, "pay", new JSONObject().put("pay_type", payType).put("pay_info", "order_info"));
        // Built from sCalls after the call, so it names this pay's callback, e.g. cb7( when this
        // was the seventh call.
        String callback = "cb" + sCalls + "(";
        GameRun.waitFor("pay result", () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(callback));
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The evaluated script reads cbN({...}.data); the text between the callback name and
        // .data); is parsed as JSON and its data field returned.
        return new JSONObject(script.substring(callback.length(), script.indexOf(".data);"))).getString("data");
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    @Test
    public void payPageGetsTheOrderPaysNotPaidAndClosingCancels() throws Exception {
        GameActivity game = loggedInAdult("pay_close1");
        DWebView web = payPage(game);

        // The order comes as a JSON string inside data and holds the game's cp order, role name
        // and server name.
        JSONObject order = new JSONObject(call(web, "getPayOrder", null).getString("data"));
        assertEquals("cp-1", order.getString("cp_order"));
        assertEquals("勇者", order.getString("role_name"));
        assertEquals("一区", order.getString("server_name"));
        assertTrue(StandInServer.REQUESTS.toString().contains("/pay:check"));

        // With no pay result set, both pay types answer NOT_PAY and the game hears no pay event.
        assertEquals("NOT_PAY", payOnPage(web, "alipay"));
        assertEquals("NOT_PAY", payOnPage(web, "ipaynow"));
        assertFalse(GameActivity.HEARD.toString().contains("pay:"));

        // Closing the dialog without paying closes the order on the server and tells the game
        // cancel with its cp order.
        view(GameRun.latestDialog(), "teltario_pay_dialog_dismiss").performClick();
        String orderId = order.getString("order");
        GameRun.waitFor("order closed", () -> "closed".equals(PayState.order(orderId).get("status")));
        GameRun.waitFor("pay cancel", () -> GameActivity.HEARD.contains("pay:cancel:cp-1"));
    }

    @Test
    public void aPageThatPaidTellsTheGameSuccessAndClosesNoOrder() throws Exception {
        GameActivity game = loggedInAdult("pay_ok1");
        DWebView web = payPage(game);
        int before = StandInServer.REQUESTS.size();
        // With the result set to 9000, the alipay pay answers SUCCESS.
        AlipayResult.set("9000");
        assertEquals("SUCCESS", payOnPage(web, "alipay"));
        call(web, "postPaySuccessEvent", null);
        GameRun.waitFor("pay success", () -> GameActivity.HEARD.contains("pay:success:cp-1"));

        // After success, closing the page dismisses the dialog with no cancel and no orders:close
        // request after the mark.
        call(web, "closePage", null);
        GameRun.idle(500);
        assertFalse(GameRun.latestDialog().isShowing());
        assertFalse(GameActivity.HEARD.toString().contains("pay:cancel"));
        assertFalse(StandInServer.REQUESTS.subList(before, StandInServer.REQUESTS.size()).toString().contains("orders:close"));
    }

    @Test
    public void payWhileLoggedOutOnlyToasts() throws Exception {
        GameActivity game = GameRun.startAndInit();
        GameRun.idle(600);
        // The mark limits the check to requests made after the pay click, none of which may be a
        // pay check.
        int before = StandInServer.REQUESTS.size();
        game.click("支付");
        GameRun.idle(300);
        assertEquals("账户未登录", ShadowToast.getTextOfLatestToast());
        assertFalse(GameActivity.HEARD.toString().contains("pay:"));
        assertFalse(StandInServer.REQUESTS.subList(before, StandInServer.REQUESTS.size()).toString().contains("pay:check"));
    }

    @Test
    public void channelOrderDataThatIsNotJsonFails() throws Exception {
        GameActivity game = GameRun.startAndInit();
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-bad");
        order.setGoodsName("60金币");
        order.setCount(60);
        // Calls the channel pay adapter with order data that is a query string rather than JSON;
        // the game must hear failed for cp-bad, and no pay dialog opens.
        Sdk.getInstance().getAdapterFactory(game.getApplication()).adtPay()
                .pay(game, "qk-bad", "cp_order=cp-bad&cp_amount=6", order, new GameRoleInfo());
        GameRun.idle(300);
        assertTrue(GameActivity.HEARD.contains("pay:failed:cp-bad"));
        assertFalse(GameRun.latestDialog() instanceof PayDialog);
    }
}
