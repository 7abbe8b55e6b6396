/*
 * Logs an account in, then wipes the app's preferences and files while the account file and an
 * installed box app remain, so the next login screen opens on the box-app auth page. The box app
 * is then removed before its button is clicked, which brings up the box download dialog. After the
 * dialog is closed, "switch login" moves to the password page, which is prefilled from the account
 * file.
 */
package com.teltario.sdk.view.login.auth;

import static com.teltario.sdk.view.login.LoginSteps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.common.utils.SPUtils;
import com.teltario.sdk.download.BoxDownloadDialog;
import com.teltario.sdk.view.login.LoginSteps;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

/** The box-app login page: its button offers the box download when no box app is there, "switch login" leads to the password page. */
public class LoginAuthTest extends GameTestCase {

    @Test
    public void authPageOffersTheBoxDownloadAndSwitchesToThePasswordPage() throws Exception {
        LoginSteps.prepare();
        GameRun.login(startAndInit(), "authuser1", "secret01");
        // the game is installed anew: its own data goes, the account file on the sd card stays
        resetSdk();
        // The commit writes the cleared preferences at once, before the SDK starts again.
        SPUtils.getSp().edit().clear().commit();
        deleteAll(RuntimeEnvironment.getApplication().getFilesDir());
        // The auth page is shown only while the box app is installed.
        LoginSteps.box(true);

        GameActivity game = startAndInit();
        game.click("登录");
        Activity login = GameRun.loginScreen(game);
        assertTrue(view(login, "teltario_login_auth_button").isShown());

        // The page stays open, but the app it would use is now gone, so the click offers the
        // download instead.
        LoginSteps.box(false);
        view(login, "teltario_login_auth_button").performClick();
        GameRun.waitFor("box download dialog", () -> GameRun.latestDialog() instanceof BoxDownloadDialog
                && GameRun.latestDialog().isShowing());
        view(GameRun.latestDialog(), "teltario_dialog_box_download_close").performClick();

        view(login, "teltario_login_auth_switch_login").performClick();
        // Page 1 of the pager is the password page.
        assertEquals(1, ((ViewPager) view(login, "teltario_login_viewpager")).getCurrentItem());
        assertEquals("authuser1", ((TextView) view(login, "teltario_login_password_username_input")).getText().toString());
    }

    private static void deleteAll(File dir) throws Exception {
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
            // Reverse order deletes each file before its directory, and the top directory itself
            // is kept.
            files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir.toPath())).forEach(p -> p.toFile().delete());
        }
    }
}
