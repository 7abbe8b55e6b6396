package com.teltario.sdk.view.main.personal;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.standin.StandInServer;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the user centre's tests: the game logged in, the panel open on a page, and the page's
 * views found by their resource names on the page at the top of the panel.
 */
public abstract class UserCentreTestCase extends GameTestCase {

    protected GameActivity game;

    /** Inits, logs this new account in and opens a navigation page ("user_tag", "wallet_menu_tag"). */
    protected Fragment openPage(String username, String password, String tag) throws Exception {
        StandInServer.addAccount(username, password);
        return openPage(username, tag);
    }

    /** Inits, logs the existing account in and opens a navigation page. */
    protected Fragment openPage(String username, String tag) throws Exception {
        login(username);
        return GameRun.openMenu(game, tag);
    }

    /** Inits the SDK and logs the existing account in from the game's button. */
    protected void login(String username) throws Exception {
        game = startAndInit();
        // the account saved by an earlier test would log in by itself
        SDKConfigManager.getSingleton().setAutoLogin(false);
        GameRun.login(game, username, StandInServer.ACCOUNTS.get(username).password);
    }

    protected static StandInServer.Account account(String username) {
        return StandInServer.ACCOUNTS.get(username);
    }

    /** The view of this id name on the panel's top page (or its child pages), or null. */
    protected View view(String name) {
        Fragment top = GameRun.panelTop();
        return top == null || top.getView() == null ? null : top.getView().findViewById(GameRun.id(game, name));
    }

    /** A view of this id name in a dialog shown over the panel's pages (FragmentGhostDialog). */
    protected View dialogView(String name) {
        View container = (View) GameRun.panelTop().getView().getParent();
        return container.findViewById(GameRun.id(game, name));
    }

    /** The rows a RecyclerView of the top page shows, once laid out on a screen of 800 x 2000. */
    protected List<View> rows(String name) {
        RecyclerView list = (RecyclerView) view(name);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static View find(View parent, String name) {
        return parent.findViewById(parent.getResources().getIdentifier(name, "id", parent.getContext().getPackageName()));
    }

    protected TextView text(String name) {
        return (TextView) view(name);
    }

    protected void click(String name) {
        view(name).performClick();
        GameRun.idle(50);
    }

    protected void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    /** Waits until the view of this name is on the top page and visible. */
    protected void waitShown(String name) {
        GameRun.waitFor(name + " shown", () -> view(name) != null && view(name).isShown());
    }

    /** Waits until the latest toast says this. */
    protected static void waitToast(String text) {
        GameRun.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the top page is of this class and has its view. */
    protected void waitPage(Class<? extends Fragment> type) {
        GameRun.waitFor(type.getSimpleName(), () -> type.isInstance(GameRun.panelTop()) && GameRun.panelTop().getView() != null);
    }
}
