package com.teltario.sdk.base.djs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.alipay.sdk.app.AlipayResult;
import com.ipaynow.plugin.api.IpaynowResult;
import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.widget.webview.DWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The pay page's "pay" call: what each plug-in result tells the page. */
public class CommonDjsApiTest extends GameTestCase {

    private DWebView mWeb;
    private int mCalls;

    @After
    public void notPaidAgain() {
        AlipayResult.notPaid();
        IpaynowResult.notPaid();
    }

    private void openPage() throws Exception {
        GameActivity game = GameRun.start();
        mWeb = new DWebView(game);
        mWeb.addJavascriptObject(new PayDjsApi(game, new JSONObject("{\"order\":\"o-1\"}"), () -> { }, () -> { }), null);
    }

    /** The page calls pay and waits for its callback; gives what the callback got. */
    private String pay(String payType) throws Exception {
        // A new name for each call, so waiting for "cbN(" cannot match the script of an earlier
        // call.
        String callback = "cb" + (++mCalls);
        JSONObject data = new JSONObject().put("pay_type", payType).put("pay_info", "order=o-1&sign=x");
        mWeb.call("pay", new JSONObject().put("data", data).put("_dscbstub", callback).toString());
        GameRun.waitFor(callback, () -> String.valueOf(shadowOf(mWeb).getLastEvaluatedJavascript()).startsWith(callback + "("));
        String script = shadowOf(mWeb).getLastEvaluatedJavascript();
        // The evaluated script looks like cb3({...}.data); the text between "cb3(" and ".data);"
        // is the answer object, whose data field is the result name.
        return new JSONObject(script.substring(callback.length() + 1, script.indexOf(".data);"))).getString("data");
    }

    @Test
    public void alipayResultsMapToThePagesResults() throws Exception {
        openPage();
        assertEquals("NOT_PAY", pay("alipay"));
        String[][] cases = {{"9000", "SUCCESS"}, {"8000", "FAILURE"}, {"6004", "FAILURE"}, {"5000", "NOT_PAY"},
                {"6002", "NOT_PAY"}, {"4000", "NOT_FOUND"}};
        for (String[] c : cases) {
            AlipayResult.set(c[0]);
            assertEquals(c[0], c[1], pay("alipay"));
        }
        // a failed order with Alipay installed is a failure, not "Alipay missing"
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // The last code set is still 4000, which gave NOT_FOUND without the app; once the Alipay
        // package is installed, the same code gives FAILURE.
        shadowOf(mWeb.getContext().getPackageManager()).installPackage(alipay);
        assertEquals("FAILURE", pay("alipay"));
    }

    @Test
    public void otherPayTypesGoToIpaynowAndMapItsCodes() throws Exception {
        openPage();
        assertEquals("NOT_PAY", pay("wechat"));
        String[][] cases = {{"00", "SUCCESS"}, {"01", "NOT_FOUND"}, {"03", "FAILURE"}, {"04", "FAILURE"}};
        for (String[] c : cases) {
            IpaynowResult.set(c[0]);
            assertEquals(c[0], c[1], pay("ipaynow"));
        }
    }

    @Test
    public void payDataWithoutPayInfoOnlyToasts() throws Exception {
        openPage();
        mWeb.call("pay", "{\"data\":{\"pay_type\":\"alipay\"},\"_dscbstub\":\"cb\"}");
        GameRun.idle(300);
        assertEquals("支付数据异常 Info", ShadowToast.getTextOfLatestToast());
        // Without pay_info the call only toasts, and no script is evaluated for the callback.
        assertEquals(null, shadowOf(mWeb).getLastEvaluatedJavascript());
    }
}
