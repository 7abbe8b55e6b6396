/*
 * Checks that SDK events reach the log service whose posts are recorded in DeviceRoutes.LOGS. A
 * post that fails is kept through SPUtils and sent at the next init. Each test notes the size of
 * LOGS first, and events reads only the posts after that index, so posts from earlier tests are
 * ignored.
 */
package com.teltario.sdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.standin.DeviceRoutes;
import com.teltario.standin.StandInServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LogPostUtilsTest extends GameTestCase {

    @Test
    public void loginSuccessAndPayStartArePostedToTheLogService() throws Exception {
        GameActivity game = startAndInit();
        int from = DeviceRoutes.LOGS.size();
        // 已实名的成年帐号才能支付
        StandInServer.Account account = StandInServer.addAccount("log_user", "pass1234");
        account.realName = "张三";
        account.idCard = "110101199001011234";
        account.idStatus = "success";
        GameRun.login(game, "log_user", "pass1234");
        GameRun.waitFor("login_success posted", () -> events(from).contains("login_success"));
        JsonObject post = DeviceRoutes.LOGS.get(from);
        assertEquals("sdk-event", post.get("logstore").getAsString());
        // The first post after the mark must name the sdk-event log store and carry game_id 1001.
        assertEquals("1001", post.getAsJsonObject("log").get("game_id").getAsString());

        GameRun.idle(600);
        game.click("角色信息");
        game.click("支付");
        GameRun.waitFor("pay_start posted", () -> events(from).contains("pay_start"));
    }

    @Test
    public void failedPostNeverStopsLoginAndIsPostedAtTheNextStart() throws Exception {
        int from = DeviceRoutes.LOGS.size();
        // Reset in finally, so a failed assert here can't leave the log service down for the tests
        // that follow.
        DeviceRoutes.sLogServiceDown = true;
        try {
            GameActivity game = startAndInit();
            GameRun.login(game, "unlogged_user", "pass1234");
            GameRun.idle(1000);
            // With the service down, login still completes and its event waits under
            // LOG_POST_EVENT_CACHE_KEY.
            assertTrue(SPUtils.getString("LOG_POST_EVENT_CACHE_KEY").contains("login_success"));
        } finally {
            DeviceRoutes.sLogServiceDown = false;
        }
        assertFalse(events(from).contains("login_success"));

        // 下次启动 init 时补报
        resetSdk();
        // After resetSdk this start runs init again, which posts the cached login event.
        startAndInit();
        GameRun.waitFor("cached event posted", () -> events(from).contains("login_success"));
    }

    /** The events of the log posts from this index of DeviceRoutes.LOGS on. */
    private static List<String> events(int from) {
        List<String> events = new ArrayList<>();
        // Holding the LOGS lock while walking its subList keeps posts added by other threads from
        // breaking the iteration.
        synchronized (DeviceRoutes.LOGS) {
            for (JsonObject post : DeviceRoutes.LOGS.subList(from, DeviceRoutes.LOGS.size())) {
                for (JsonElement event : post.getAsJsonObject("log").getAsJsonArray("events")) {
                    events.add(event.getAsJsonObject().get("event").getAsString());
                }
            }
        }
        return events;
    }
}
