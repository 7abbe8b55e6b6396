/*
 * Loads SDK web pages in the panel and in WebActivity, and calls the JS bridge the way a page
 * script does, through DWebView.call with a JSON argument. Synchronous answers come back as a JSON
 * object with code and data. Calls that carry a _dscbstub name answer by evaluating a script that
 * calls that name, which callBack reads from Robolectric's shadow. The first test works as a
 * logged-in user, the second from the login screen with nobody logged in.
 */
package com.teltario.sdk.base.djs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.IntentConstants;
import com.teltario.sdk.LoginHandler;
import com.teltario.sdk.view.LoginActivityGhost;
import com.teltario.sdk.view.WebActivity;
import com.teltario.sdk.view.login.phone.PhoneLoginView;
import com.teltario.sdk.view.main.servers.ServersContainerFragment;
import com.teltario.sdk.view.main.web.WebFragment;
import com.teltario.sdk.widget.webview.DWebView;
import com.teltario.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Web pages in the panel and in WebActivity, and their scripts' calls through the JS bridge. */
public class JsBridgeTest extends GameTestCase {

    /**
     * Numbers the callback names so each wait matches only the answer to its own call.
     */
    private int mCallbacks;

    @Test
    public void panelPageScriptGetsTheSdksAnswersAndOpensAndClosesPages() throws Exception {
        GameActivity game = startAndInit();
        StandInServer.Account account = StandInServer.addAccount("bridge_panel", "secret123");
        Map<String, Object> bar = new HashMap<>();
        bar.put("title", "活动中心");
        bar.put("href_scheme", "sdk");
        bar.put("href_type", "url");
        bar.put("href_link", "https://static.sdk.example/sdk/entrance/activity");
        List<Map<String, Object>> bars = new ArrayList<>();
        bars.add(bar);
        // The recommends list in the account's extra makes the panel open this link as a web page
        // after login.
        account.extra.put("recommends", bars);
        GameRun.login(game, "bridge_panel", "secret123");
        GameRun.openPanel(game);
        GameRun.waitFor("the recommended page", () -> GameRun.panelTop() instanceof WebFragment && GameRun.panelTop().getView() != null);
        Fragment page = GameRun.panelTop();
        DWebView web = page.getView().findViewById(GameRun.id(game, "teltario_web_view"));
        assertEquals("https://static.sdk.example/sdk/entrance/activity", shadowOf(web).getLastLoadedUrl());

        String token = account.accessToken;
        assertEquals(token, call(web, "getAccessToken", null));
        assertEquals("1001", call(web, "getGameId", null));
        assertEquals("example-client-key", call(web, "getClientKey", null));
        // getMetaData answers with Base64 text; decoded, it is a JSON object holding the game id.
        String meta = new String(android.util.Base64.decode(call(web, "getMetaData", null), android.util.Base64.DEFAULT), "UTF-8");
        assertEquals("1001", new JSONObject(meta).getString("game_id"));
        assertEquals("true", callBack(web, "isLogged", null));
        String renewed = callBack(web, "refreshToken", null);
        assertNotEquals(token, renewed);
        assertEquals(account.accessToken, renewed);
        assertEquals(renewed, call(web, "getAccessToken", null));
        // An unknown method name still returns JSON, with a negative code.
        assertTrue(new JSONObject(web.call("noSuchApi", "{}")).getInt("code") < 0);

        // A bare page name becomes a full entrance URL ending in that name, pushed as a new panel
        // page over the first.
        call(web, "startWebPage", "zq-coin");
        GameRun.waitFor("the started page", () -> GameRun.panelTop() != page && GameRun.panelTop().getView() != null);
        Fragment coin = GameRun.panelTop();
        DWebView coinWeb = coin.getView().findViewById(GameRun.id(game, "teltario_web_view"));
        assertEquals("https://app-static.example/web/entrance/zq-coin", shadowOf(coinWeb).getLastLoadedUrl());
        call(coinWeb, "setToolbarMenu", "规则");
        call(coinWeb, "toast", "已复制");
        GameRun.idle(50);
        assertEquals("规则", ((TextView) coin.getView().findViewById(GameRun.id(game, "teltario_toolbar_menu"))).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // closePage pops this page, so the first page is on top again.
        call(coinWeb, "closePage", null);
        GameRun.waitFor("back to the first page", () -> GameRun.panelTop() == page);

        // An sdk-scheme link of type game_server_schedule opens the servers page, not a web page.
        call(web, "directToSpecificPage", new JSONObject("{\"href_scheme\":\"sdk\",\"href_type\":\"game_server_schedule\"}"));
        GameRun.waitFor("servers", () -> GameRun.panelTop() instanceof ServersContainerFragment);
    }

    @Test
    public void loginScreenOpensAgreementPrivacyAndFindAccountPagesWhoseScriptSeesNoLogin() throws Exception {
        GameActivity game = startAndInit();
        game.click("登录");
        Activity login = GameRun.loginScreen(game);
        TextView protocol = find(login.getWindow().getDecorView(), PhoneLoginView.class)
                .findViewById(GameRun.id(login, "teltario_login_phone_protocol"));
        // The protocol line carries two clickable spans: the first opens the registration
        // agreement, the second the privacy policy.
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.getText().length(), ClickableSpan.class);
        links[0].onClick(protocol);
        assertEquals(WebActivity.REGISTER_PROTOCOL_URL, loadedUrl(GameRun.nextActivity(login)));
        links[1].onClick(protocol);
        assertEquals(WebActivity.PRIVACY_URL, loadedUrl(GameRun.nextActivity(login)));

        ((ViewGroup) login.findViewById(GameRun.id(login, "teltario_login_tab_container"))).getChildAt(1).performClick();
        login.findViewById(GameRun.id(login, "teltario_login_retrieve_account")).performClick();
        Activity page = GameRun.nextActivity(login);
        assertEquals(WebActivity.FIND_ACCOUNT_URL, loadedUrl(page));
        DWebView web = page.findViewById(GameRun.id(page, "teltario_activity_web_view"));
        // The page was opened from the login screen with no account logged in, so the bridge says
        // not logged in and gives an empty token.
        assertEquals("false", callBack(web, "isLogged", null));
        assertEquals("", call(web, "getAccessToken", null));

        // the game asks for login while the page is on top: SINGLE_TOP hands the login intent to the page's proxy
        LoginHandler.getInstance().showLogin(game);
        Intent again = shadowOf(game).getNextStartedActivity();
        // onNewIntent is protected, so it is called through reflection with the intent the game
        // just started.
        ReflectionHelpers.callInstanceMethod(page, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, again));
        assertEquals(LoginActivityGhost.class.getName(), shadowOf(page).getNextStartedActivity().getStringExtra(IntentConstants.PROXY_GHOST_CLASS_KEY));
        call(web, "closePage", null);
        GameRun.idle(50);
        // Closing the page finishes only that activity; the login screen beneath it stays.
        assertTrue(page.isFinishing());
        assertFalse(login.isFinishing());
    }

    private static String loadedUrl(Activity page) {
        return shadowOf((DWebView) page.findViewById(GameRun.id(page, "teltario_activity_web_view"))).getLastLoadedUrl();
    }

    /** A page script's synchronous call: what the call returned to it. */
    private static String call(DWebView web, String method, Object data) throws Exception {
        JSONObject answer = new JSONObject(web.call(method, new JSONObject().put("data", data).toString()));
        // Any nonzero code fails the test, with the method name in the message.
        assertEquals(method, 0, answer.getInt("code"));
        // Returns null when the answer has no data, else the data as text.
        return answer.has("data") ? answer.get("data").toString() : null;
    }

    /** A page script's call with a callback: what the SDK's script handed the callback. */
    private String callBack(DWebView web, String method, Object data) throws Exception {
        String callback = "cb" + (++mCallbacks);
        web.call(method, new JSONObject().put("data", data).put("_dscbstub", callback).toString());
        GameRun.waitFor(callback, () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(callback + "("));
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // The SDK's script calls the callback with the answer's data and then deletes the callback
        // from window, so a well-formed answer ends this way.
        assertTrue(script, script.endsWith(".data);delete window." + callback + ";"));
        // For example, with cb2({"data":true}.data);delete window.cb2; the text between "cb2(" and
        // ".data);" parses to an object whose data is true, returned as "true".
        return String.valueOf(new JSONObject(script.substring(callback.length() + 1, script.indexOf(".data);"))).get("data"));
    }

    /**
     * Searches depth-first, parent before children, and returns the first view of the given type,
     * or null when none is found.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
