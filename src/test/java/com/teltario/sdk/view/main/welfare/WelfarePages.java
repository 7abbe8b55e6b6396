package com.teltario.sdk.view.main.welfare;

import static org.junit.Assert.assertNotNull;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.standin.StandInServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Brings a test to the welfare centre as a user gets there, and finds what its pages show. */
public final class WelfarePages {

    private WelfarePages() {
    }

    /**
     * Logs a new account in and opens the panel whose first recommend bar (it opens by itself) leads
     * to the welfare centre at this page ("" lets the centre pick); returns the centre once shown.
     */
    public static WelfareContainerFragment open(GameActivity game, String user, String page,
                                                Consumer<StandInServer.Account> setup) {
        StandInServer.Account account = StandInServer.addAccount(user, "pass123456");
        Map<String, Object> bar = new HashMap<>();
        bar.put("title", "礼券中心");
        bar.put("sub_title", "代金券、礼包、返利");
        bar.put("icon", "");
        bar.put("href_scheme", "sdk");
        bar.put("href_type", "game_welfare");
        bar.put("href_link", page);
        bar.put("red_point", false);
        List<Map<String, Object>> bars = new ArrayList<>();
        bars.add(bar);
        account.extra.put("recommends", bars);
        if (setup != null) {
            setup.accept(account);
        }
        GameRun.login(game, user, "pass123456");
        GameRun.openPanel(game);
        GameRun.waitFor("welfare centre", () -> GameRun.panelTop() instanceof WelfareContainerFragment
                && GameRun.panelTop().getView() != null);
        return (WelfareContainerFragment) GameRun.panelTop();
    }

    /** Waits until the page on top of the panel is of this type and has its view. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T top(Class<T> type) {
        GameRun.waitFor(type.getSimpleName(), () -> type.isInstance(GameRun.panelTop()) && GameRun.panelTop().getView() != null);
        return (T) GameRun.panelTop();
    }

    public static int id(View view, String name) {
        return view.getResources().getIdentifier(name, "id", view.getContext().getPackageName());
    }

    /** The view with this id name under root. */
    public static <T extends View> T find(View root, String name) {
        T view = root.findViewById(id(root, name));
        assertNotNull(name, view);
        return view;
    }

    /** Waits until a view under root shows this text, and returns the innermost TextView showing it. */
    public static TextView waitText(View root, String text) {
        TextView[] found = new TextView[1];
        GameRun.waitFor("text " + text, () -> (found[0] = textView(root, text)) != null);
        return found[0];
    }

    /** The row (a direct child of a list) that shows this text somewhere inside it. */
    public static View row(View root, String text) {
        View view = waitText(root, text);
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static TextView textView(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the server got a request whose "METHOD host/path?query" contains this. */
    public static boolean requested(String part) {
        synchronized (StandInServer.class) {
            for (String request : StandInServer.REQUESTS) {
                if (request.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
