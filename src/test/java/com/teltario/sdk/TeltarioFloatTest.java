package com.teltario.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.common.utils.SPUtils;
import com.teltario.sdk.view.main.MainFragmentHelper;
import com.teltario.sdk.view.main.personal.modifypassword.ModifyPasswordContainerFragment;
import com.teltario.sdk.view.main.welfare.WelfareContainerFragment;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** The float after login: shown, hidden with the panel and on logout, dragged, docked, its hints and marquee. */
public class TeltarioFloatTest extends GameTestCase {

    /**
     * Returns only once the logo view is attached to a window, so the reflected fields below can
     * be read.
     */
    private GameActivity loggedIn(String user) throws Exception {
        GameActivity game = startAndInit();
        GameRun.login(game, user, "secret123");
        GameRun.waitFor("float logo", () -> GameRun.floatLogo().isAttachedToWindow());
        return game;
    }

    @Test
    public void floatShowsAfterLoginHidesWithThePanelAndOnLogout() throws Exception {
        GameActivity game = loggedIn("float_show");
        GameRun.openPanel(game);
        // Opening the panel detaches the logo; the panel's navigation close button re-attaches it.
        assertFalse(GameRun.floatLogo().isAttachedToWindow());

        View panel = MainFragmentHelper.getInstance().getMainDialogFragment().getView();
        panel.findViewById(GameRun.id(game, "teltario_navigation_close")).performClick();
        GameRun.waitFor("float back", () -> GameRun.floatLogo().isAttachedToWindow());

        game.click("注销");
        GameRun.waitFor("logout", () -> GameActivity.HEARD.contains("logout:success"));
        assertFalse(GameRun.floatLogo().isAttachedToWindow());
    }

    @Test
    public void dragSnapsToTheNearestEdgeAndDropOnHideZoneHidesAfterConfirm() throws Exception {
        GameActivity game = loggedIn("float_drag");
        View logo = GameRun.floatLogo();
        // mLimitWidth is the rightmost x the logo may take, as the right-dock check below shows by
        // comparing it with params().x.
        int limitWidth = (Integer) field("mLimitWidth");
        // 从左边拖到靠右处松手：吸附到右边并记下
        GameRun.touch(logo, 0, 0, limitWidth - 20, 40);
        // 1.5 s of idle lets the snap slide finish before position and side are read.
        GameRun.idle(1500);
        assertEquals("right", SPUtils.getString("orientation"));
        assertEquals(limitWidth, params().x);

        // 拖到底部中间的隐藏区：松手弹出隐藏确认，确认后悬浮窗消失
        int x = params().x;
        int y = params().y;
        // Aims at 20 px left of the screen's horizontal centre on the bottom limit, where the hide
        // zone lies.
        int targetX = (Integer) field("mScreenWidth") / 2 - 20;
        int targetY = (Integer) field("mLimitHeight");
        // As in dragTo, the last point is the target minus the logo's current window position, so
        // the release lands on the target; the 15,15 step before it starts the drag.
        GameRun.touch(logo, 0, 0, 15, 15, targetX - x, targetY - y);
        Dialog hide = GameRun.latestDialog();
        assertTrue(hide.isShowing());
        hide.findViewById(GameRun.id(game, "beier_dialog_hide_tv_confirm")).performClick();
        GameRun.idle(100);
        assertFalse(logo.isAttachedToWindow());
        // Hiding also clears the stored dock side to an empty string.
        assertEquals("", SPUtils.getString("orientation", ""));
    }

    @Test
    public void aReleasedLogoSlidesToTheNearestOfTopLeftAndRight() throws Exception {
        loggedIn("float_dock");
        int limitWidth = (Integer) field("mLimitWidth");
        int limitHeight = (Integer) field("mLimitHeight");
        // 顶部中间松手：离顶边最近，滑到顶边
        dragTo(limitWidth / 2, 30);
        assertEquals("top", SPUtils.getString("orientation"));
        assertEquals(0, params().y);
        assertEquals(limitWidth / 2, params().x);
        // 靠左、上下居中松手：离左边最近，滑到左边
        dragTo(40, limitHeight / 2);
        assertEquals("left", SPUtils.getString("orientation"));
        assertEquals(0, params().x);
        assertEquals(limitHeight / 2, params().y);
    }

    /**
     * Drags from the logo's current spot to the absolute window point (x, y), then idles for the
     * slide.
     */
    private static void dragTo(int x, int y) throws Exception {
        GameRun.touch(GameRun.floatLogo(), 0, 0, 15, 15, x - params().x, y - params().y);
        GameRun.idle(1500);
    }

    /** Logs in with the float docked at the top and waits for this hint's bubble. */
    private GameActivity topHint(String user, String content, String type) throws Exception {
        GameActivity game = startAndInit();
        // Stored before login so the float comes up already docked at the top, where the top
        // bubble is the one that shows.
        SPUtils.setString("orientation", "top");
        StandInServer.Account account = StandInServer.addAccount(user, "secret123");
        Map<String, Object> hint = new HashMap<>();
        hint.put("red_point_content", content);
        hint.put("type", type);
        account.extra.put("float_hint", hint);
        GameRun.login(game, user, "secret123");
        TextView top = GameRun.floatLogo().findViewById(GameRun.id(game, "teltario_float_message_hint_top"));
        GameRun.waitFor("hint bubble", () -> top.getVisibility() == View.VISIBLE);
        return game;
    }

    @Test
    public void hintBubbleDockedAtTopRoutesToTheWelfareCentreAndIsReported() throws Exception {
        GameActivity game = topHint("float_hint", "有礼包可领", "libao");
        StandInServer.Account account = StandInServer.ACCOUNTS.get("float_hint");
        View logo = GameRun.floatLogo();
        TextView top = logo.findViewById(GameRun.id(game, "teltario_float_message_hint_top"));
        // Docked at the top, the bubble lays its text out one character per line.
        assertEquals("有\n礼\n包\n可\n领", top.getText().toString());
        assertEquals(View.VISIBLE, logo.findViewById(GameRun.id(game, "teltario_float_logo_red_dot")).getVisibility());

        GameRun.idle(600);
        GameRun.touch(logo, 10, 10);
        GameRun.waitFor("welfare centre", () -> GameRun.panelTop() instanceof WelfareContainerFragment);
        GameRun.waitFor("click posted", () -> StandInServer.REQUESTS.stream().anyMatch(r -> r.contains("red-points/click")));
        assertTrue(((java.util.List<?>) account.extra.get("red_point_clicks")).toString().contains("有礼包可领"));
    }

    private GameActivity loggedInWithMarquee(String user) throws Exception {
        GameActivity game = startAndInit();
        StandInServer.Account account = StandInServer.addAccount(user, "secret123");
        Map<String, Object> marquee = new HashMap<>();
        marquee.put("_id", "mq-1");
        marquee.put("title", "维护公告");
        marquee.put("content", "今晚十点停服维护");
        account.extra.put("marquee", marquee);
        GameRun.login(game, user, "secret123");
        GameRun.waitFor("marquee", () -> fieldOrNull("mMarqueeLayout") != null);
        return game;
    }

    @Test
    public void passwordHintStaysOnThePasswordPage() throws Exception {
        topHint("float_pw_hint", "修改密码", "password");
        GameRun.idle(600);
        GameRun.touch(GameRun.floatLogo(), 10, 10);
        GameRun.waitFor("password page", () -> GameRun.panelTop() instanceof ModifyPasswordContainerFragment);
        // Half a second later the password page is still on top, so nothing is pushed over it
        // after it opens.
        GameRun.idle(500);
        assertTrue(GameRun.panelTop() instanceof ModifyPasswordContainerFragment);
    }

    @Test
    public void marqueeScrollsItsNoticeAndADoubleTapOpensIt() throws Exception {
        loggedInWithMarquee("float_marquee");
        View layout = (View) field("mMarqueeLayout");
        assertTrue(GameRun.texts(layout).contains("今晚十点停服维护"));

        // Two quick touches make the double tap; the notice dialog with the marquee's title opens
        // and the marquee is detached.
        GameRun.touch(layout, 5, 5);
        GameRun.touch(layout, 5, 5);
        GameRun.waitFor("notice dialog", () -> GameRun.latestDialog() != null && GameRun.latestDialog().isShowing());
        assertTrue(GameRun.texts(GameRun.latestDialog().getWindow().getDecorView()).contains("维护公告"));
        assertFalse(layout.isAttachedToWindow());
    }

    @Test
    public void marqueeGoesWithTheFloatWhenThePanelOpens() throws Exception {
        GameActivity game = loggedInWithMarquee("float_mq_panel");
        View layout = (View) field("mMarqueeLayout");
        GameRun.openPanel(game);
        assertFalse(layout.isAttachedToWindow());
        // Opening the panel detaches the marquee with the logo and also nulls the field.
        assertNull(fieldOrNull("mMarqueeLayout"));
    }

    private static android.view.WindowManager.LayoutParams params() throws Exception {
        return (android.view.WindowManager.LayoutParams) field("mLogoParams");
    }

    /**
     * Any failure, whether a missing field or no float instance yet, comes back as null, so
     * waitFor can poll it.
     */
    private static Object fieldOrNull(String name) {
        try {
            return field(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the static instance first, then the named instance field on it; with no instance yet,
     * f.get(null) on an instance field throws.
     */
    private static Object field(String name) throws Exception {
        Field instance = TeltarioFloat.class.getDeclaredField("mTeltarioFloat");
        instance.setAccessible(true);
        Field f = TeltarioFloat.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(instance.get(null));
    }
}
