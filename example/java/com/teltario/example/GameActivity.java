/*
 * Builds a vertical column of buttons, each running one call on an adapter taken from the adapter
 * factory, such as init, login, logout, role info, pay, exit or extend call 105. Before the
 * activity adapter sees onCreate, it registers one notifier of each kind with the QuickSDK
 * singleton. Each notifier turns its callback into a short string that hear() appends to HEARD,
 * where GameRun's waitFor and login poll for it. Login and switch success store the user, logout
 * clears it, and pay reads it. Every lifecycle override calls super first and then forwards the
 * same event to adtActivity().
 */
package com.teltario.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: it reaches the SDK only through the QuickSDK host (the stand-in), as a game
 * does: lifecycle calls, init, login, logout, role info, pay, exit and the extend call 105.
 */
public class GameActivity extends Activity {
    private static final String TAG = "ExampleGame";

    /** What the game heard from QuickSDK's notifiers, in order. */
    public static final List<String> HEARD = new ArrayList<>();

    /**
     * Set first in onCreate. Every lifecycle override dereferences it, so nothing may call into
     * the adapters before onCreate has run.
     */
    private IAdapterFactory mAdapters;
    /**
     * Holds the user from the last login or switch-account success. It is null before any login
     * and after logout success, and pay() then sends "" as the user id.
     */
    private UserInfo mUser;
    /**
     * Counts pay() calls on this instance only; it starts at 0 and is never saved.
     */
    private int mOrderCount;
    /**
     * Holds the buttons in the order they were added; click() walks this list, so the first button
     * with a matching label wins.
     */
    private final List<Button> mButtons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapters = Sdk.getInstance().getAdapterFactory(getApplication());
        // Registers the notifiers before adtActivity().onCreate, so they are already in place when
        // the activity adapter first sees this activity.
        setNotifiers();
        mAdapters.adtActivity().onCreate(this);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "初始化", () -> mAdapters.adtSdk().init(this));
        addButton(buttons, "登录", () -> mAdapters.adtUser().login(this));
        addButton(buttons, "注销", () -> mAdapters.adtUser().logout(this));
        // Sends a freshly built role on each press, with false as the third argument.
        addButton(buttons, "角色信息", () -> mAdapters.adtUser().setGameRoleInfo(this, role(), false));
        addButton(buttons, "支付", this::pay);
        addButton(buttons, "退出", () -> mAdapters.adtSdk().exit(this));
        // The result of extend call 105 is concatenated into the HEARD entry; if it is null, Java
        // string concatenation records "extend:null".
        addButton(buttons, "实名信息", () -> hear("extend:" + mAdapters.adtExtend().callFunction(this, 105)));
        setContentView(buttons);
    }

    /**
     * Wraps the action in a click listener and also keeps the button in mButtons, which lets
     * click() trigger it without any real touch.
     */
    private void addButton(LinearLayout parent, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        parent.addView(button);
        mButtons.add(button);
    }

    /** Clicks the game's button with this text. */
    public void click(String text) {
        for (Button button : mButtons) {
            // getText() returns a CharSequence, so contentEquals compares the characters rather
            // than object identity.
            if (text.contentEquals(button.getText())) {
                // performClick runs the listener set in addButton, which runs the action; for
                // example, click("登录") ends in adtUser().login(this).
                button.performClick();
                return;
            }
        }
        // Reached only when no button has this exact label.
        throw new IllegalArgumentException("no button " + text);
    }

    /**
     * Builds a new GameRoleInfo with fixed values on each call. Both the role-info button and
     * pay() use it.
     */
    private GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("1");
        role.setServerName("一区");
        role.setGameRoleName("勇者");
        role.setGameRoleLevel("10");
        return role;
    }

    /**
     * Each call builds a new order. For example, the first call raises mOrderCount from 0 to 1,
     * which gives cp order id "cp-1", the price 6.0 to makeChannelOrder, and "qk-1" as the first
     * argument to pay.
     */
    private void pay() {
        OrderInfo order = new OrderInfo();
        // Pre-increment numbers orders from 1, and the "cp-" and "qk-" ids of one call share the
        // same number.
        order.setCpOrderID("cp-" + (++mOrderCount));
        order.setGoodsID("gold60");
        order.setGoodsName("60金币");
        order.setCount(60);
        order.setExtrasParams("example");
        // Before login, or after logout, mUser is null and the empty string is sent instead.
        String userId = mUser == null ? "" : mUser.getUID();
        String channelOrder = Sdk.getInstance().makeChannelOrder(order, userId, 6.0);
        mAdapters.adtPay().pay(this, "qk-" + mOrderCount, channelOrder, order, role());
    }

    /**
     * Writes each event to logcat and stdout and appends it to the static HEARD list. HEARD
     * outlives the activity, and GameRun.start clears it before each new game.
     */
    private static void hear(String what) {
        Log.i(TAG, "heard " + what);
        System.out.println("[game] heard " + what);
        HEARD.add(what);
    }

    private void setNotifiers() {
        // Anonymous notifiers keep a reference to this activity; they write mUser and call
        // finish() on it.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                hear("init:success");
            }

            @Override
            public void onFailed(String message, String trace) {
                // Only the message is recorded; the trace argument is dropped here and in every
                // other onFailed.
                hear("init:failed:" + message);
            }
        });
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // The user is stored before the success entry is added, so code on this thread
                // that sees "login:success:" in HEARD also finds mUser set.
                mUser = userInfo;
                hear("login:success:" + userInfo.getUserName());
            }

            @Override
            public void onCancel() {
                hear("login:cancel");
            }

            @Override
            public void onFailed(String message, String trace) {
                hear("login:failed:" + message);
            }
        });
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A switch replaces the stored user, so the next pay() sends the new account's
                // UID.
                mUser = userInfo;
                hear("switch:success:" + userInfo.getUserName());
            }

            @Override
            public void onCancel() {
                hear("switch:cancel");
            }

            @Override
            public void onFailed(String message, String trace) {
                hear("switch:failed:" + message);
            }
        });
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                // Clearing the user makes the next pay() send an empty user id.
                mUser = null;
                hear("logout:success");
            }

            @Override
            public void onFailed(String message, String trace) {
                hear("logout:failed:" + message);
            }
        });
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderId, String cpOrderId, String extras) {
                // Records only the cp order id the notifier passes; the SDK order id and the
                // extras are not kept.
                hear("pay:success:" + cpOrderId);
            }

            @Override
            public void onCancel(String cpOrderId) {
                hear("pay:cancel:" + cpOrderId);
            }

            @Override
            public void onFailed(String cpOrderId, String message, String trace) {
                // Records the cp order id but not the failure message.
                hear("pay:failed:" + cpOrderId);
            }
        });
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                hear("exit:success");
                // Exit success closes the activity, which leads to onDestroy and its forward to
                // the activity adapter.
                finish();
            }

            @Override
            public void onFailed(String message, String trace) {
                hear("exit:failed:" + message);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each forward runs after super, so the activity adapter always sees the event after the
        // framework has handled it.
        mAdapters.adtActivity().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapters.adtActivity().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapters.adtActivity().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAdapters.adtActivity().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mAdapters.adtActivity().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapters.adtActivity().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike the other forwards, this one passes only the intent, not the activity.
        mAdapters.adtActivity().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAdapters.adtActivity().onActivityResult(this, requestCode, resultCode, data);
    }
}
