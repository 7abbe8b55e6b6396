package com.teltario.sdk.view.login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;

import org.robolectric.RuntimeEnvironment;

/** Steps of the login screens that the login part 2 tests share. */
public final class LoginSteps {

    private LoginSteps() {
    }

    /** Grants the login screen's permissions and moves Robolectric's clock to today (for the once-a-day rules). */
    public static void prepare() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        if (SystemClock.currentThreadTimeMillis() < System.currentTimeMillis()) {
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        }
    }

    /** Clicks the game's login button and returns the SDK's login activity. */
    public static Activity openLogin(GameActivity game) {
        game.click("登录");
        Activity[] login = new Activity[1];
        GameRun.waitFor("login activity", () -> (login[0] = GameRun.nextActivity(game)) != null);
        GameRun.idle(300);
        return login[0];
    }

    /** Types the account and password on the password page and clicks login. */
    public static void passwordLogin(Activity login, String username, String password) {
        ((EditText) view(login, "teltario_login_password_username_input")).setText(username);
        ((EditText) view(login, "teltario_login_password_password_input")).setText(password);
        view(login, "teltario_login_password_login_button").performClick();
    }

    /** Logs in from the game's button by account and password, until the game hears success. */
    public static Activity login(GameActivity game, String username, String password) {
        Activity login = openLogin(game);
        passwordLogin(login, username, password);
        GameRun.waitFor("login success", () -> GameActivity.HEARD.stream().anyMatch(h -> h.startsWith("login:success")));
        return login;
    }

    /** Installs the box app (the first package the stand-in names, a version that can authorise logins) or removes it. */
    public static void box(boolean installed) {
        android.content.pm.PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String name = com.teltario.standin.InitRoutes.BOX_PACKAGES.get(0);
        if (installed) {
            android.content.pm.PackageInfo box = new android.content.pm.PackageInfo();
            box.packageName = name;
            box.versionCode = com.teltario.sdk.common.helper.BoxIntentHelper.AUTH_LOGIN_MIN_VERSION_CODE;
            box.applicationInfo = new android.content.pm.ApplicationInfo();
            box.applicationInfo.packageName = name;
            box.applicationInfo.publicSourceDir = "/data/app/" + name + "/base.apk";
            shadowOf(packages).installPackage(box);
        } else {
            shadowOf(packages).removePackage(name);
        }
    }

    /** Gives the account this many sub-users ("小号1"...), with the given statuses by position (the rest "normal"). */
    public static java.util.List<java.util.Map<String, Object>> subUsers(com.teltario.standin.StandInServer.Account account,
                                                                          int count, String... statuses) {
        java.util.List<java.util.Map<String, Object>> subUsers = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        for (int i = 1; i <= count; i++) {
            java.util.Map<String, Object> subUser = new java.util.HashMap<>();
            subUser.put("sub_user_id", account.username + "-sub-" + i);
            subUser.put("name", "小号" + i);
            subUser.put("status", i <= statuses.length ? statuses[i - 1] : "normal");
            subUsers.add(subUser);
        }
        account.extra.put(com.teltario.standin.LoginRoutes.SUB_USERS, subUsers);
        return subUsers;
    }

    /** The rows that a RecyclerView shows, once laid out on 800 x 2000 pixels. */
    public static java.util.List<View> rows(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        java.util.List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
            rows.add(((android.view.ViewGroup) list).getChildAt(i));
        }
        return rows;
    }

    /** The view of this id name under a view (a row, a popup's content). */
    public static View find(View parent, String id) {
        return parent.findViewById(parent.getResources().getIdentifier(id, "id", parent.getContext().getPackageName()));
    }

    public static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }
}
