/*
 * Follows the box download dialog from the pay page. A box link passed to the page's web client
 * opens BoxDownloadDialog. A first download, made to fail, offers retry. A second download fills
 * the progress bar and starts an install intent for the apk. A package-added broadcast for the box
 * app then deletes the apk and closes the dialog. PayState.boxPackageOut switches the failure on
 * and off.
 */
package com.teltario.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.dialog.PayDialogTestAccess;
import com.teltario.sdk.widget.webview.DWebView;
import com.teltario.standin.PayState;

import org.junit.After;
import org.junit.Test;

import java.io.File;

/** With no box app, a box link (here the pay page's) offers the box download, then its install. */
public class BoxDownloadDialogTest extends GameTestCase {

    @After
    public void storeBack() {
        // Runs after each test even when it fails, so later tests start with the download working.
        PayState.boxPackageOut(false);
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    @Test
    public void aFailedDownloadOffersRetryAndADoneOneStartsTheInstall() throws Exception {
        GameActivity game = PayDialogTestAccess.loggedInAdult("box_a1");
        DWebView web = PayDialogTestAccess.payPage(game);
        // The link is handed straight to the web client, as if the page had navigated to it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "teltario://recharge_history");
        GameRun.waitFor("box download dialog", () -> GameRun.latestDialog() instanceof BoxDownloadDialog);
        Dialog box = GameRun.latestDialog();
        TextView button = (TextView) view(box, "teltario_dialog_box_download_button");
        // Before any download, the button shows the package size.
        assertEquals("下载示例游戏盒( 18.20M)", button.getText().toString());

        // true makes the next download fail, so the button turns to retry.
        PayState.boxPackageOut(true);
        view(box, "teltario_dialog_box_download_button_container").performClick();
        GameRun.waitFor("download failed", () -> "下载失败,点击重试".contentEquals(button.getText()));

        PayState.boxPackageOut(false);
        view(box, "teltario_dialog_box_download_button_container").performClick();
        GameRun.waitFor("install started", () -> "安装".contentEquals(button.getText()));
        // Once the download is done the bar stands at 100 and the button reads 安装.
        assertEquals(100, ((ProgressBar) view(box, "teltario_dialog_box_download_progress")).getProgress());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed to the installer by a content URI, not a file path.
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().toString().endsWith("com.beieryouxi.zqyxh_4.0.0.apk"));

        // the dialog waits for the box app: once it is installed, the apk goes and the dialog closes
        File apk = new File(game.getFilesDir(), "com.beieryouxi.zqyxh_4.0.0.apk");
        assertTrue(apk.exists());
        // The broadcast names the box app's package, which is the apk's file name without its
        // version part.
        game.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.beieryouxi.zqyxh")));
        GameRun.waitFor("installed", () -> !box.isShowing());
        assertFalse(apk.exists());
    }
}
