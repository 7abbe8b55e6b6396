package com.teltario.sdk.dialog;

import com.teltario.example.GameActivity;
import com.teltario.sdk.widget.webview.DWebView;

/** PayDialogTest's steps for tests of other packages that start from the pay page. */
public final class PayDialogTestAccess {

    private PayDialogTestAccess() {
    }

    public static GameActivity loggedInAdult(String name) throws Exception {
        return PayDialogTest.loggedInAdult(name);
    }

    public static DWebView payPage(GameActivity game) {
        return PayDialogTest.payPage(game);
    }
}
