/*
 * Tests how OAID and tracking data reach the META attached to requests. Without a vendor service
 * the OAID is empty and init goes on; a later start takes the OAID from the shared provider. Init
 * also starts Tracking, whose device id and channel appear in the META next to the gid and game
 * id.
 */
package com.reyun.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.gh.gid.GidHelper;
import com.gh.gid.provider.GidProviderHelper;
import com.reyun.tracking.sdk.Tracking;
import com.teltario.example.GameActivity;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.helper.MetaHelper;
import com.teltario.standin.DeviceRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

public class TrackingTest extends GameTestCase {

    @Test
    public void withoutVendorServiceOaidIsEmptyAndInitGoesOnThenASharedOaidIsUsed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startAndInit();
        // The OAID preference holding unknown shows the lookup ran and found no vendor service.
        GameRun.waitFor("oaid lookup", () -> "unknown".equals(context
                .getSharedPreferences(context.getPackageName() + "oaid", Context.MODE_PRIVATE).getString("devid", "")));
        assertEquals("", Config.sOaid);

        // 同一开发商的其他应用共享了 OAID：下次启动时用它，请求的 META 带着它
        GidProviderHelper.getInstance().saveOaidToShare(context, "oaid-from-share");
        // The second start is checked only against METAs recorded after this count.
        int metas = DeviceRoutes.METAS.size();
        resetSdk();
        startAndInit();
        assertEquals("oaid-from-share", Config.sOaid);
        GameRun.waitFor("record-start", () -> meta("users:record-start", metas) != null);
        assertEquals("oaid-from-share", meta("users:record-start", metas).getString("oaid"));
    }

    @Test
    public void initStartsTrackingWhoseDeviceIdReachesMetaAndLoginIsReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GameActivity game = startAndInit();
        // Polled because the tracking device id may be set after init returns.
        GameRun.waitFor("tracking device id", () -> Tracking.getDeviceId() != null);
        // 服务器给出的盒子渠道即 tracking 的渠道
        assertEquals("ZQ_203", Tracking.getChannelId());

        // getMetaData yields Base64-encoded JSON, which decode turns back into an object.
        JSONObject meta = decode(MetaHelper.getMetaData(context));
        assertEquals(Tracking.getDeviceId(), meta.getString("reyun_device_id"));
        assertEquals(GidHelper.getInstance(context).getGid(), meta.getString("gid"));
        assertEquals("1001", meta.getString("game_id"));
        assertEquals("4.5.3", meta.getString("sdk_version"));
        assertTrue(meta.has("oaid") && meta.has("android_id") && meta.has("channel") && meta.has("network"));

        GameRun.login(game, "tracked_user", "pass1234");
        // Logging in through the game's form reports exactly one account to Tracking.
        assertEquals(Collections.singletonList("tracked_user"), Tracking.getLoginAccounts());
    }

    private static JSONObject decode(String meta) throws Exception {
        // Decodes Base64 with DEFAULT flags, then reads the bytes as UTF-8 JSON.
        return new JSONObject(new String(Base64.decode(meta, Base64.DEFAULT), "UTF-8"));
    }

    /**
     * Same suffix scan as the device test's helper, but it converts the matching Gson object to
     * org.json and turns a parse failure into a test failure.
     */
    private static JSONObject meta(String path, int from) {
        synchronized (DeviceRoutes.METAS) {
            for (Map.Entry<String, com.google.gson.JsonObject> entry : DeviceRoutes.METAS.subList(from, DeviceRoutes.METAS.size())) {
                if (entry.getKey().endsWith("/" + path)) {
                    try {
                        return new JSONObject(entry.getValue().toString());
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        return null;
    }
}
