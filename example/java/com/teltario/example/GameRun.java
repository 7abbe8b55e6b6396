package com.teltario.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the example game under Robolectric against the stand-in server: starts them, lets the SDK's
 * threads and the main looper run, and follows the screens that the SDK opens, as a user sees them.
 */
public final class GameRun {

    private GameRun() {
    }

    /** Starts the stand-in server and the game's activity (created, started, resumed). */
    public static GameActivity start() throws Exception {
        StandInServer.start();
        GameActivity.HEARD.clear();
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Starts the game and inits the SDK through the game's button, until the game hears success. */
    public static GameActivity startAndInit() throws Exception {
        GameActivity game = start();
        game.click("初始化");
        waitFor("init success", () -> GameActivity.HEARD.contains("init:success"));
        return game;
    }

    /** Runs the main looper (its clock moving on) and the SDK's threads until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(50);
        }
    }

    /** Lets about this many milliseconds pass, for the main looper and the SDK's threads. */
    public static void idle(long millis) {
        for (long spent = 0; spent < millis; spent += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that this one started last (the SDK's ProxyActivity, say), or null. */
    public static Activity nextActivity(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog shown last, or null. */
    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The float's logo view (TeltarioFloat's), or null before init. */
    public static View floatLogo() {
        try {
            java.lang.reflect.Field instance = com.teltario.sdk.TeltarioFloat.class.getDeclaredField("mTeltarioFloat");
            instance.setAccessible(true);
            Object teltarioFloat = instance.get(null);
            if (teltarioFloat == null) {
                return null;
            }
            java.lang.reflect.Field logo = com.teltario.sdk.TeltarioFloat.class.getDeclaredField("mFloatLogo");
            logo.setAccessible(true);
            return (View) logo.get(teltarioFloat);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Touches a view as a finger would: down at (x, y), moves to each further point, up at the last. */
    public static void touch(View view, int... xy) {
        long t = android.os.SystemClock.uptimeMillis();
        int n = xy.length / 2;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            dispatch(view, t, action, xy[2 * i], xy[2 * i + 1]);
        }
        dispatch(view, t, android.view.MotionEvent.ACTION_UP, xy[2 * n - 2], xy[2 * n - 1]);
        idle(50);
    }

    private static void dispatch(View view, long downTime, int action, int x, int y) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Taps the float's logo (the user logged in) and waits until the main panel shows with its
     * navigation. A tap right after another one counts as a double tap, so it waits a moment first.
     */
    public static void openPanel(GameActivity game) {
        com.teltario.sdk.view.main.MainFragmentHelper panels = com.teltario.sdk.view.main.MainFragmentHelper.getInstance();
        waitFor("float logo shown", () -> floatLogo() != null && floatLogo().isAttachedToWindow());
        idle(600);
        touch(floatLogo(), 10, 10);
        waitFor("main panel", () -> panels.getMainNavigationFragment() != null
                && panels.getMainNavigationFragment().getView() != null);
    }

    /**
     * In the open panel, clicks the navigation entry with this tag ("servers_menu_tag",
     * "message_menu_tag", "customer_menu_tag", "wallet_menu_tag", "user_tag") and returns the page
     * it opened, once its view exists.
     */
    public static android.app.Fragment openMenu(GameActivity game, String tag) {
        com.teltario.sdk.view.main.MainFragmentHelper panels = com.teltario.sdk.view.main.MainFragmentHelper.getInstance();
        if (panels.getMainNavigationFragment() == null) {
            openPanel(game);
        }
        View entry = panels.getMainNavigationFragment().getView().findViewWithTag(tag);
        if (entry == null) {
            throw new AssertionError("no navigation entry " + tag);
        }
        entry.performClick();
        waitFor("page of " + tag, () -> !panels.getStackFragments().isEmpty()
                && panels.getStackFragments().get(panels.getStackFragments().size() - 1).getView() != null);
        return panels.getStackFragments().get(panels.getStackFragments().size() - 1);
    }

    /** The page on top of the main panel's stack, or null. */
    public static android.app.Fragment panelTop() {
        java.util.List<com.teltario.sdk.base.BaseFragment> stack = com.teltario.sdk.view.main.MainFragmentHelper.getInstance().getStackFragments();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The texts that a view and its children show, for printing and asserting. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collectTexts(view, out);
        return out.toString().trim();
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
