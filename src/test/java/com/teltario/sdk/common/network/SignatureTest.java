/*
 * Calls the game box channel API directly through RetrofitUtils to check request and response
 * signing. DeviceRoutes.TAMPERED names the routes whose answers are altered after signing.
 * untamper empties it after each test, so later tests get unaltered answers.
 */
package com.teltario.sdk.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.reyun.tracking.sdk.Tracking;
import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.standin.DeviceRoutes;
import com.teltario.standin.StandInServer;

import org.junit.After;
import org.junit.Test;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class SignatureTest extends GameTestCase {

    @After
    public void untamper() {
        DeviceRoutes.TAMPERED.clear();
    }

    @Test
    public void signedRequestAndAnswerPassBothChecks() throws Exception {
        startAndInit();
        // 服务器核对请求签名（不符时答 400 签名错误），SDK 核对响应签名（不符时变成 400 BAD DATA）
        Response<ResponseBody> response = RetrofitUtils.getApi().getGameBoxChannel().execute();
        // A 200 with the channel in the body means the server accepted the request signature and
        // the SDK accepted the response's.
        assertEquals(200, response.code());
        assertTrue(response.body().string().contains("game_box_channel"));
    }

    @Test
    public void answerAlteredAfterSigningBecomesBadDataAndTrackingIsNotStarted() throws Exception {
        DeviceRoutes.TAMPERED.add("game-box-channel");
        startAndInit();
        // Init still succeeds when the box channel answer fails its check, but tracking gets no
        // channel id.
        GameRun.waitFor("box channel", () -> StandInServer.REQUESTS.contains("GET api.service.example/v4d5/game-box-channel"));
        GameRun.idle(500);
        assertTrue(GameActivity.HEARD.contains("init:success"));
        assertNull(Tracking.getChannelId());

        // Two calls show that each altered answer becomes the same 400 with a BAD DATA error body.
        for (int i = 0; i < 2; i++) {
            Response<ResponseBody> response = RetrofitUtils.getApi().getGameBoxChannel().execute();
            assertEquals(400, response.code());
            assertEquals("{\"msg\":\"BAD DATA\"}", response.errorBody().string());
        }
    }
}
