/*
 * Drives DirectHelper.directToSpecificPage with a Link built in the test and checks where each mix
 * of scheme, type and link ends up: a panel fragment, a started Activity, a dialog, a toast or the
 * clipboard. Each case goes through go, which builds the link, sends it for the shared mGame and
 * idles, so the fragment, intent or toast exists before the assertions read it. The first test
 * logs in and opens the panel before any sdk link. The second shows that without a login an sdk
 * link opens nothing.
 */
package com.teltario.sdk.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.download.BoxDownloadDialog;
import com.teltario.sdk.view.main.article.ArticleDetailFragment;
import com.teltario.sdk.view.main.article.ArticleFragment;
import com.teltario.sdk.view.main.customer.CustomerContainerFragment;
import com.teltario.sdk.view.main.web.WebFragment;
import com.teltario.sdk.view.main.welfare.WelfareContainerFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Where a link goes: by its scheme, then for the SDK's own pages by its type and link. */
public class DirectHelperTest extends GameTestCase {

    /**
     * Set by each test from startAndInit before go or clipboard is called; both read it.
     */
    private GameActivity mGame;

    private void go(String scheme, String type, String link) {
        Link target = new Link();
        target.setHrefScheme(scheme);
        target.setHrefType(type);
        target.setHrefLink(link);
        // Both link fields get the same value, so the case holds whichever of the two the helper
        // reads for a given scheme.
        target.setHrefAppLink(link);
        DirectHelper.directToSpecificPage(mGame, target);
        // Idles 100 ms after dispatch so the fragment change, intent or toast is in place when the
        // caller asserts.
        GameRun.idle(100);
    }

    private static String panelPageUrl() {
        // Looks the web view up by resource name in the panel's top fragment; the shadow's last
        // loaded URL is the page that fragment opened.
        WebView web = GameRun.panelTop().getView().findViewById(
                GameRun.panelTop().getResources().getIdentifier("teltario_web_view", "id", GameRun.panelTop().getActivity().getPackageName()));
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void sdkLinksOpenPanelPagesByTypeThenByLink() throws Exception {
        mGame = startAndInit();
        GameRun.login(mGame, "direct_sdk", "secret123");
        GameRun.openPanel(mGame);
        go("sdk", "url", "https://static.sdk.example/sdk/entrance/activity");
        assertTrue(GameRun.panelTop() instanceof WebFragment);
        assertEquals("https://static.sdk.example/sdk/entrance/activity", panelPageUrl());
        go("sdk", "article", "a-9");
        assertTrue(GameRun.panelTop() instanceof ArticleDetailFragment);
        assertEquals("https://static.sdk.example/sdk/entrance/article/a-9", panelPageUrl());
        go("sdk", "game_welfare", "rebate");
        // A welfare link is checked only by the page name handed to the fragment through its
        // arguments.
        assertEquals("rebate", GameRun.panelTop().getArguments().getString("PAGE_NAME"));
        go("sdk", "user", "customer_center");
        assertTrue(GameRun.panelTop() instanceof CustomerContainerFragment);
        // submit_rebate under the user type lands on the welfare container with the same rebate
        // page as the game_welfare link above.
        go("sdk", "user", "submit_rebate");
        assertTrue(GameRun.panelTop() instanceof WelfareContainerFragment);
        assertEquals("rebate", GameRun.panelTop().getArguments().getString("PAGE_NAME"));

        // The toast count is taken before the article_page link, so the next assert proves that
        // link raised no toast; the unknown user link and the unknown type each toast their own
        // error text.
        int toasts = ShadowToast.shownToastCount();
        go("sdk", "article_page", "");
        assertTrue(GameRun.panelTop() instanceof ArticleFragment);
        assertEquals(toasts, ShadowToast.shownToastCount());
        go("sdk", "user", "no_such_page");
        assertEquals("internal href type user, href link no_such_page is illegal", ShadowToast.getTextOfLatestToast());
        go("sdk", "no_such_type", "x");
        assertEquals("internal href type no_such_type is illegal", ShadowToast.getTextOfLatestToast());
        // A copy link both toasts and puts the link text on the primary clip, read back by
        // clipboard.
        go("sdk", "copy", "CODE-123");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("CODE-123", clipboard());
    }

    @Test
    public void otherSchemesLeaveTheAppOrToastAndSdkLinksNeedALogin() throws Exception {
        mGame = startAndInit();
        // Without a login an sdk link neither opens a panel page nor starts an Activity.
        go("sdk", "user", "customer_center");
        assertNull(GameRun.panelTop());
        assertNull(shadowOf(mGame).getNextStartedActivity());

        go("external", "url", "https://www.example.com/");
        Intent browser = shadowOf(mGame).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());
        go("external", "phone", "4000000000");
        Intent dial = shadowOf(mGame).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        // With no QQ on the test device, the QQ link falls back to copying the number and saying
        // so in a toast.
        go("external", "qq", "800012345");
        assertEquals("当前设备未安装QQ，已复制QQ号码：800012345", ShadowToast.getTextOfLatestToast());
        assertEquals("800012345", clipboard());

        // An app-scheme link with an empty type shows the box download dialog.
        go("app", "", "teltario://my_libao");
        assertTrue(GameRun.latestDialog() instanceof BoxDownloadDialog);
        // An unknown scheme is named in the error toast.
        go("ftp", "url", "x");
        assertEquals("href scheme ftp is illegal", ShadowToast.getTextOfLatestToast());
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) mGame.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; if nothing was copied, getPrimaryClip is null
        // and this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
