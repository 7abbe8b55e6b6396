package com.teltario.example;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the stand-in server and the example game under Robolectric. It inits the SDK as the
 * game does, prints what the game hears, then logs in and prints what the SDK shows next.
 * Run it with: mvn test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void run() throws Exception {
        GameActivity game = GameRun.startAndInit();
        System.out.println("[launcher] the game heard: " + GameActivity.HEARD);
        game.click("登录");
        Activity screen = GameRun.loginScreen(game);
        System.out.println("[launcher] the SDK shows " + screen.getIntent().getStringExtra("PROXY_GHOST_CLASS_KEY")
                + ": " + GameRun.texts(screen.getWindow().getDecorView()));
        Dialog dialog = GameRun.latestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[launcher] and a dialog: " + GameRun.texts(dialog.getWindow().getDecorView()));
        }
    }
}
