/*
 * Checks the forced offline notices shown by SingletonOfflineDialogHelper. One test makes a live
 * session's tokens stale, so a pay click runs into the notice, and the notice's button then logs
 * out. The other test feeds handleRunningOffline built responses, one per known code. It expects
 * true, the code's number in the title's parentheses, and no new notice from a second call while
 * one shows. Unknown codes, other statuses and non-JSON bodies return false and leave no dialog
 * showing.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Forced offline notices: a 400/401 with a known code shows its notice, one at a time. */
public class SingletonOfflineDialogHelperTest extends GameTestCase {

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    private static String title(Dialog dialog) {
        return ((TextView) view(dialog, "teltario_dialog_common_title")).getText().toString();
    }

    /**
     * Builds a bare OkHttp response with a JSON body. Between calls only the status and the body
     * vary.
     */
    private static Response response(int status, String body) {
        return new Response.Builder().request(new Request.Builder().url("https://api.service.example/v4d5/x").build())
                .protocol(Protocol.HTTP_1_1).code(status).message("error")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    @Test
    public void aLoginElsewhereShowsTheNoticeAndItsButtonLogsInAgain() throws Exception {
        GameActivity game = GameRun.startAndInit();
        GameRun.login(game, "offline_a1", "secret123");
        // the account logs in on another device: this session's tokens no longer renew
        StandInServer.issueTokens(StandInServer.ACCOUNTS.get("offline_a1"));
        GameRun.idle(600);
        game.click("支付");
        // Matched by prefix, because the title ends with a number in parentheses.
        GameRun.waitFor("offline notice", () -> GameRun.latestDialog() != null && GameRun.latestDialog().isShowing()
                && title(GameRun.latestDialog()).startsWith("下线通知"));
        Dialog notice = GameRun.latestDialog();
        // 101 is the number this login-elsewhere case shows.
        assertEquals("下线通知（101）", title(notice));
        // Back does not close a forced notice.
        notice.onBackPressed();
        assertTrue("forced", notice.isShowing());

        ((TextView) view(notice, "teltario_dialog_common_positive")).performClick();
        // The positive button leads to a logout that the game hears as logout:success.
        GameRun.waitFor("logout", () -> GameActivity.HEARD.contains("logout:success"));
        assertFalse(notice.isShowing());
    }

    @Test
    public void eachKnownCodeHasItsNoticeAndOnlyOneShowsAtATime() throws Exception {
        GameRun.startAndInit();
        GameRun.backToGame(); // the game's activity resumes (after init), as when a window over it closes
        // Each pair is a server error code and the number its notice title shows. Several codes
        // share a number: 4000056 and 4000434 both show 113, 4000072 and 4000262 both show 102,
        // and 4000447 and 4010001 both show 131.
        Object[][] cases = {{4000009, "112"}, {4000445, "212"}, {4000056, "113"}, {4000434, "113"}, {4000443, "211"},
                {4000336, "111"}, {4000072, "102"}, {4000262, "102"}, {4000446, "232"}, {4000448, "233"},
                {4000447, "131"}, {4010001, "131"}, {4000449, "234"}, {4000081, "202"}, {4010004, "101"}};
        for (Object[] c : cases) {
            assertTrue(String.valueOf(c[0]), SingletonOfflineDialogHelper.handleRunningOffline(
                    response(400, "{\"code\":" + c[0] + ",\"msg\":\"x\"}")));
            // a second notice while this one shows is not shown
            assertTrue(SingletonOfflineDialogHelper.handleRunningOffline(response(401, "{\"code\":4010004}")));
            // Lets the notice be shown before the latest dialog is read. Its title must still be
            // the first code's, not the 101 of the second call.
            GameRun.idle(100);
            Dialog notice = GameRun.latestDialog();
            assertEquals("下线通知（" + c[1] + "）", title(notice));
            // Each notice is dismissed so that the next case's notice is not held back as a second
            // one.
            notice.dismiss();
        }
        // what it does not know: other codes, other statuses, bodies that are not JSON, a deleting user logged out
        assertFalse(SingletonOfflineDialogHelper.handleRunningOffline(response(400, "{\"code\":4000001}")));
        assertFalse(SingletonOfflineDialogHelper.handleRunningOffline(response(403, "{\"code\":4010004}")));
        assertFalse(SingletonOfflineDialogHelper.handleRunningOffline(response(401, "<html>")));
        assertFalse(SingletonOfflineDialogHelper.handleRunningOffline(response(400, "{\"code\":4000488}")));
        GameRun.idle(100);
        // The last notice from the loop was dismissed, so this shows that none of the four calls
        // above opened a new one.
        assertFalse(GameRun.latestDialog().isShowing());
    }
}
