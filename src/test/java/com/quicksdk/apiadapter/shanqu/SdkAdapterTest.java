/*
 * Drives the example game activity through init, exit and lifecycle callbacks and checks what the
 * SDK does: the configured game id, the start report, which dialog outcomes the game hears, the
 * pay flag, and event receiver registration.
 */
package com.quicksdk.apiadapter.shanqu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.TeltarioGame;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.event.TeltarioEventManager;
import com.teltario.standin.InitRoutes;

import org.junit.Test;

/** The start: SDK init and exit as the game calls them through the channel adapter, and the lifecycle calls. */
public class SdkAdapterTest extends GameTestCase {

    @Test
    public void initReachesTheGameAndASecondInitKeepsTheFirstInstance() throws Exception {
        GameActivity game = startAndInit();
        // The game id comes from the manifest metadata that the next test removes.
        assertEquals("1001", Config.sGameId);
        assertTrue(InitRoutes.STARTS.contains("active"));
        TeltarioGame first = TeltarioGame.getInstance();

        // A second init through the game's button must leave the singleton in place.
        game.click("初始化");
        GameRun.idle(1000);
        assertSame(first, TeltarioGame.getInstance());
    }

    @Test
    public void missingGameIdIsOnlyLogged() throws Exception {
        GameActivity game = GameRun.start();
        // Removes the game id from the mutable package info before init reads it.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.remove("teltario_game_id");
        game.click("初始化");
        // Init still reports success, and the missing id leaves Config.sGameId null.
        GameRun.waitFor("init success", () -> GameActivity.HEARD.contains("init:success"));
        assertNull(Config.sGameId);
    }

    @Test
    public void exitConfirmedHidesTheFloatAndReachesTheGame() throws Exception {
        GameActivity game = startAndInit();
        game.click("退出");
        Dialog dialog = waitForExitDialog();
        // Confirming must close the dialog and send exit success to the game.
        click(dialog, "teltario_dialog_exit_confirm");
        GameRun.waitFor("exit success", () -> GameActivity.HEARD.contains("exit:success"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitCanceledOrClosedGivesTheGameNoSuccess() throws Exception {
        GameActivity game = startAndInit();
        game.click("退出");
        click(waitForExitDialog(), "teltario_dialog_exit_cancel");
        game.click("退出");
        click(waitForExitDialog(), "teltario_dialog_exit_close");
        // Waits so that any late callback would reach HEARD before the check; only the init result
        // may be there.
        GameRun.idle(1000);
        assertEquals("[init:success]", GameActivity.HEARD.toString());
    }

    @Test
    public void exitBeforeInitFails() throws Exception {
        GameActivity game = GameRun.start();
        game.click("退出");
        // Checked without waiting, since the failure reaches the game during the click.
        assertEquals("[exit:failed:you need to initialize first]", GameActivity.HEARD.toString());
    }

    @Test
    public void resumeEndsAPendingPayAndDestroyUnregistersTheReceiver() throws Exception {
        GameActivity game = startAndInit();
        // Forces the pay-in-progress flag so the test can see onResume clear it.
        PayAdapter.getInstance().setAtPay(true);
        ActivityAdapter.getInstance().onResume(game);
        assertFalse(PayAdapter.getInstance().isAtPay());

        // The adapter's receiver is registered after init and must be gone after onDestroy.
        assertTrue(TeltarioEventManager.getInstance().getReceivers().contains(SdkAdapter.getInstance().mEventReceiver));
        ActivityAdapter.getInstance().onDestroy(game);
        assertFalse(TeltarioEventManager.getInstance().getReceivers().contains(SdkAdapter.getInstance().mEventReceiver));
    }

    private static Dialog waitForExitDialog() {
        // The confirm view marks the latest showing dialog as the exit dialog.
        GameRun.waitFor("exit dialog", () -> GameRun.latestDialog() != null && GameRun.latestDialog().isShowing()
                && find(GameRun.latestDialog(), "teltario_dialog_exit_confirm") != null);
        return GameRun.latestDialog();
    }

    private static View find(Dialog dialog, String id) {
        // Resolves the id by name at runtime, so the test needs no SDK R class.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    private static void click(Dialog dialog, String id) {
        find(dialog, id).performClick();
        // Idles 200 ms so the click's posted work runs before the next step.
        GameRun.idle(200);
    }
}
