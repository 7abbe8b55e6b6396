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

    /** The game's activity controller (its lifecycle, as the system drives it). */
    private static org.robolectric.android.controller.ActivityController<GameActivity> sGame;

    private GameRun() {
    }

    /** Starts the stand-in server and the game's activity (created, started, resumed). */
    public static GameActivity start() throws Exception {
        StandInServer.start();
        retrofitOnTheMainThread();
        GameActivity.HEARD.clear();
        sGame = Robolectric.buildActivity(GameActivity.class).setup();
        return sGame.get();
    }

    /**
     * The game's activity comes to the front again, as on a device when a screen over it (the
     * SDK's ProxyActivity, say) finishes: it is paused and resumed through its controller.
     */
    public static void backToGame() {
        sGame.pause().resume();
        idle(50);
    }

    /**
     * On a device Retrofit hands enqueue() results to the main thread (its Android platform, chosen
     * when java.vm.name is "Dalvik"); on the host JVM it would call back on OkHttp's threads, where
     * the SDK's callbacks that show dialogs fail. Its platform is picked once, when the class loads.
     */
    private static void retrofitOnTheMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, GameRun.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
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

    /**
     * Logs this account in through the SDK's login screen as a user would (the stand-in server gets
     * the account first if it has none): "登录", the permissions granted, the password page of the
     * login container, account and password typed, "立即登录", and the first sub-user picked when the
     * list shows, until the game hears the login success.
     */
    public static void login(GameActivity game, String username, String password) {
        if (!StandInServer.ACCOUNTS.containsKey(username)) {
            StandInServer.addAccount(username, password);
        }
        long heard = GameActivity.HEARD.stream().filter(h -> h.startsWith("login:success:")).count();
        game.click("登录");
        Activity page = loginScreen(game);
        android.view.ViewGroup tabs = page.findViewById(id(page, "teltario_login_tab_container"));
        tabs.getChildAt(1).performClick();
        ((android.widget.EditText) page.findViewById(id(page, "teltario_login_password_username_input"))).setText(username);
        ((android.widget.EditText) page.findViewById(id(page, "teltario_login_password_password_input"))).setText(password);
        page.findViewById(id(page, "teltario_login_password_login_button")).performClick();
        waitFor("login success of " + username, () -> {
            pickFirstSubUser(page);
            return GameActivity.HEARD.stream().filter(h -> h.startsWith("login:success:")).count() > heard;
        });
        if (page.isFinishing() && sGame != null && sGame.get() == game) {
            backToGame();
        }
    }

    /**
     * After "登录": the SDK's ProxyActivity with the login container, its permission request granted
     * as a user would. Fails when the SDK opens no activity.
     */
    public static Activity loginScreen(GameActivity game) {
        Activity[] next = new Activity[1];
        waitFor("the login screen", () -> {
            Intent intent = shadowOf(game).peekNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                shadowOf(game).getNextStartedActivity(); // an implicit intent (no app here answers it)
                return false;
            }
            return (next[0] = nextActivity(game)) != null;
        });
        Activity login = next[0];
        grantRequestedPermissions(login);
        idle(100);
        return login;
    }

    /** Grants what the activity asked for last and tells it, as the user's "allow" does. */
    public static void grantRequestedPermissions(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** Taps the first row of the sub-user list when the list shows; does nothing otherwise. */
    public static void pickFirstSubUser(Activity activity) {
        View list = activity.findViewById(id(activity, "teltario_sub_user_choice_list"));
        View container = activity.findViewById(id(activity, "teltario_sub_user_choice_container"));
        if (list instanceof android.support.v7.widget.RecyclerView && container != null && !activity.isFinishing()
                && container.getVisibility() == View.VISIBLE && !isShowing(latestDialog())) {
            android.support.v7.widget.RecyclerView recycler = (android.support.v7.widget.RecyclerView) list;
            recycler.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 800, 800);
            if (recycler.getChildCount() > 0) {
                recycler.getChildAt(0).performClick();
            }
        }
    }

    private static boolean isShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Moves Robolectric's clock (it starts in 1970) to the real time, in a time zone where it is
     * about noon now, so that the "今天"/"明天" texts of real server times come out the same at any
     * hour. GameTestCase puts the host's time zone back before each test.
     */
    public static void clockAtNoon() {
        long now = java.time.Instant.now().toEpochMilli();
        android.os.SystemClock.setCurrentTimeMillis(now);
        int offset = 12 - (int) (now / 3600000L % 24);
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** The id of this resource name in the app's package. */
    public static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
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
