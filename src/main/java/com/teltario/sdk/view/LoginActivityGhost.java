/*
 * Picks and opens the first login screen inside a proxy activity reached through getActivity. On
 * Android 6 and later it first requests any storage or phone-state permissions still denied, then
 * logs in once the result arrives, whatever the user answered. Otherwise it logs in straight away.
 * login reads config flags, the stored token count and whether app auth login is possible, then
 * shows one of four screens. A new intent reruns that choice when it carries the force extra or
 * the window has no content yet.
 */
package com.teltario.sdk.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.teltario.sdk.base.ProxyBridgeActivityGhost;
import com.teltario.sdk.common.LoginPageType;
import com.teltario.sdk.common.SDKConfigManager;
import com.teltario.sdk.common.utils.PackageUtils;
import com.teltario.sdk.common.utils.TokenUtils;
import com.teltario.sdk.view.login.LoginContainer;
import com.teltario.sdk.view.login.auth.LoginAuth;
import com.teltario.sdk.view.login.auto.LoginAuto;
import com.teltario.sdk.view.login.auto.LoginSwitchSubUser;

import java.util.ArrayList;
import java.util.List;

@Keep
public class LoginActivityGhost extends ProxyBridgeActivityGhost {

    /**
     * Intent extra: when true, onNewIntent reruns login even if a screen is already showing.
     */
    public static final String KEY_FORCE = "force";

    public static final String INTENT_PAGE = "intent_page";

    private final String[] mPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ((intent != null && intent.getBooleanExtra(KEY_FORCE, false))
                || currentActivityContentIsEmpty()) {
            login(intent);
        }
    }

    @Override
    public void onPreCreate() {
        // The fullscreen flag is added before onCreate builds any content.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> deniedPermissions = getDeniedPermissions();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !deniedPermissions.isEmpty()) {
            String[] permissions = deniedPermissions.toArray(new String[0]);
            // The result handler does not check request code 1 or the grant results, so any answer
            // leads to login.
            getActivity().requestPermissions(permissions, 1);
        } else {
            login(getIntent());
        }
    }

    private void login(Intent intent) {
        boolean firstLogin = SDKConfigManager.getSingleton().isFirstLogin();
        boolean forceManualLogin = SDKConfigManager.getSingleton().isForceManualLogin();
        int tokenCount = TokenUtils.loadDirToken().size();
        boolean switchSubUser = SDKConfigManager.getSingleton().isSwitchSubUser();
        boolean canAuthLogin = PackageUtils.canAppAuthLogin(getActivity());
        // Order of precedence: a sub-user switch comes first. App auth follows when there are no
        // tokens or this is the first login. Manual login comes next. Stored tokens otherwise lead
        // to auto login. Example: tokenCount 2, firstLogin false, forceManualLogin false,
        // canAuthLogin true leads to LoginAuto.
        if (switchSubUser) {
            LoginSwitchSubUser.show(getActivity());
        } else if (canAuthLogin && (tokenCount == 0 || firstLogin)) {
            LoginAuth.show(getActivity());
        } else if (firstLogin || forceManualLogin || tokenCount == 0) {
            // PHONE is chosen only when there are no tokens and it is the first login. For
            // example, tokenCount 0 with firstLogin false reaches this branch through tokenCount
            // == 0 and gets PASSWORD.
            LoginPageType type = tokenCount == 0 && firstLogin ? LoginPageType.PHONE : LoginPageType.PASSWORD;
            LoginContainer.show(getActivity(), type);
        } else {
            LoginAuto.show(getActivity());
        }
    }

    private List<String> getDeniedPermissions() {
        List<String> deniedPermissions = new ArrayList<>();
        // Below API 23 permissions are granted at install, so the list stays empty and onCreate
        // logs in at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : mPermissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(perm);
                }
            }
        }
        return deniedPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs login whether or not the permissions were granted.
        login(getIntent());
    }

    private boolean currentActivityContentIsEmpty() {
        boolean empty = false;
        try {
            View contentView = getActivity().findViewById(android.R.id.content);
            if (contentView instanceof ViewGroup) {
                if (((ViewGroup) contentView).getChildCount() == 0) {
                    empty = true;
                }
            }
        } catch (Exception e) {
            // An error while reading the content view leaves empty false, so onNewIntent will not
            // force a login on that basis.
            e.printStackTrace();
        }
        return empty;
    }
}
