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

    public static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }
}
