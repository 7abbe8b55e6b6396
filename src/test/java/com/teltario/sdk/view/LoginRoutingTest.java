package com.teltario.sdk.view;

import static com.teltario.sdk.view.login.LoginSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.LoginHandler;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.utils.SPUtils;
import com.teltario.sdk.view.login.LoginSteps;
import com.teltario.standin.LoginRoutes;
import com.teltario.standin.StandInServer;

import org.junit.Test;

/** Which screen LoginActivityGhost.login() opens: sub-user switch, box auth, first login, saved accounts. */
public class LoginRoutingTest extends GameTestCase {

    @Test
    public void theLoginScreenFollowsTheSwitchTheBoxTheFirstLoginAndTheSavedAccounts() throws Exception {
        LoginSteps.prepare();
        StandInServer.Account account = StandInServer.addAccount("route01", "secret01");
        LoginSteps.subUsers(account, 2);
        GameActivity game = startAndInit();

        // no saved account, a box app that can authorise: the auth page; leaving it, the register page
        LoginSteps.box(true);
        Activity login = open(game);
        assertTrue(view(login, "teltario_login_auth_button").isShown());
        view(login, "teltario_login_auth_switch_login").performClick();
        assertEquals(2, page(login));
        login.onBackPressed();

        // no box app, first login: the phone page
        LoginSteps.box(false);
        login = open(game);
        assertEquals(0, page(login));
        ((ViewGroup) view(login, "teltario_login_tab_container")).getChildAt(1).performClick();
        LoginSteps.passwordLogin(login, "route01", "secret01");
        GameRun.waitFor("login", () -> GameActivity.HEARD.contains("login:success:"));

        // next start with a saved account and auto login: no screen, even with the box app there
        resetSdk();
        LoginSteps.box(true);
        SDKConfigManager.getSingleton().setAutoLogin(true);
        game = startAndInit();
        StandInServer.REQUESTS.clear();
        login = open(game);
        GameRun.waitFor("auto login", () -> GameActivity.HEARD.contains("login:success:"));
        assertNull(view(login, "teltario_login_auth_button"));
        assertTrue(StandInServer.REQUESTS.toString().contains("users:renew"));

        // a sub-user switch goes before everything: the chosen sub-user logs in without a screen
        LoginHandler.getInstance().switchSubUser(UserManager.getSingleton().getSubUser().getSubUsers().get(1));
        GameRun.waitFor("logout", () -> GameActivity.HEARD.contains("logout:success"));
        GameActivity.HEARD.clear();
        login = open(game);
        GameRun.waitFor("switched sub-user", () -> GameActivity.HEARD.contains("login:success:"));
        assertEquals("route01-sub-2", account.extra.get(LoginRoutes.LAST_SUB_USER));
        assertNull(view(login, "teltario_login_auth_button"));

        // the game installed anew (first login again) with the saved account and no box app: the password page
        resetSdk();
        SPUtils.getSp().edit().clear().commit();
        LoginSteps.box(false);
        game = startAndInit();
        login = open(game);
        assertEquals(1, page(login));
        assertFalse(GameActivity.HEARD.contains("login:success:"));
    }

    private static Activity open(GameActivity game) {
        game.click("登录");
        return GameRun.loginScreen(game);
    }

    private static int page(Activity login) {
        return ((ViewPager) view(login, "teltario_login_viewpager")).getCurrentItem();
    }
}
