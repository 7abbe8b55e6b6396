/*
 * Robolectric tests of gid handling against StandInServer. They cover generation on first start
 * and storage in the app preferences, the shared provider and every gid file; reuse on the next
 * start; which stored copy wins when the copies differ, with the others merged into it; and
 * line-strict file reading. meta picks the request METAs recorded after a given index.
 */
package com.gh.gid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.gh.gid.provider.GidProviderHelper;
import com.google.gson.JsonObject;
import com.teltario.example.GameRun;
import com.teltario.sdk.GameTestCase;
import com.teltario.standin.DeviceRoutes;
import com.teltario.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public class DeviceIdTest extends GameTestCase {

    private Context mContext;

    @Before
    public void newDevice() {
        mContext = RuntimeEnvironment.getApplication();
        // GidManager 的文件路径在类加载时定下，前一个测试写的文件会留下
        for (String path : GidManager.GID_FILE_ARRAY) {
            new File(path).delete();
        }
    }

    @Test
    public void firstStartGetsGidFromServerKeepsItEverywhereAndNextStartReadsItBack() throws Exception {
        grantStorage();
        startAndInit();
        // Polls until the gid is in the app preferences and in a gid file, and the stored device
        // id has been emptied.
        GameRun.waitFor("gid kept", () -> !Util.getString(mContext, "gid").isEmpty()
                && GidManager.getInstance().loadGidFromLocalStorage(mContext).length() > 0
                && DeviceInfo.loadSpDeviceId(mContext).isEmpty());
        String gid = Util.getString(mContext, "gid");
        // The gid must be one that DeviceRoutes handed out, not one made locally.
        assertTrue(DeviceRoutes.GIDS.containsKey(gid));
        assertEquals(gid, GidProviderHelper.getInstance().loadShareGid(mContext));
        for (String path : GidManager.GID_FILE_ARRAY) {
            // Each file holds the gid followed by a newline, the whole-line form the reader
            // requires.
            assertEquals(gid + "\n", read(path));
        }
        // 服务器应答前本地生成的设备标识已合并到 gid
        assertTrue(DeviceRoutes.MERGES.containsValue(gid));

        // 下次启动（新进程）：读回 gid，不再请求生成，请求的 META 带着它
        int generated = Collections.frequency(StandInServer.REQUESTS, "POST app.service.example/v5d3/gids");
        // Counts taken now isolate the second start: meta scans only entries added after metas,
        // and the POST count must not grow.
        int metas = DeviceRoutes.METAS.size();
        resetSdk();
        startAndInit();
        GameRun.waitFor("record-start", () -> meta("users:record-start", metas) != null);
        assertEquals(gid, meta("users:record-start", metas).get("gid").getAsString());
        GameRun.waitFor("supplement", () -> StandInServer.REQUESTS.contains("POST app.service.example/v5d3/gids:supplement"));
        assertEquals(generated, Collections.frequency(StandInServer.REQUESTS, "POST app.service.example/v5d3/gids"));
    }

    @Test
    public void storedGidsMergeIntoTheFileGidBeforeTheSharedOneBeforeTheAppOne() throws Exception {
        StandInServer.start();
        // nanoTime suffixes keep the three ids distinct from each other and from earlier runs.
        String spGid = "sp" + System.nanoTime();
        String shareGid = "share" + System.nanoTime();
        String fileGid = "file" + System.nanoTime();
        Util.setString(mContext, "gid", spGid);
        GidProviderHelper.getInstance().saveGidToShare(mContext, shareGid);

        // 没有文件（未授权存储）：共享的 gid 优先于应用缓存的
        assertEquals(shareGid, GidHelper.getInstance(mContext).getGid());
        // The preference is rewritten to the shared gid only later, so it is polled; the merge
        // record maps the old preference gid to it.
        GameRun.waitFor("sp gid merged", () -> shareGid.equals(Util.getString(mContext, "gid")));
        assertEquals(shareGid, DeviceRoutes.MERGES.get(spGid));

        // 文件中有 gid 时它优先，共享和应用缓存的都合并进去
        grantStorage();
        // Writing only the second gid file shows that one file holding a whole line is enough to
        // win.
        write(GidManager.GID_FILE_ARRAY[1], fileGid + "\n");
        resetSdk();
        assertEquals(fileGid, GidHelper.getInstance(mContext).getGid());
        GameRun.waitFor("share gid merged", () -> fileGid.equals(GidProviderHelper.getInstance().loadShareGid(mContext))
                && fileGid.equals(Util.getString(mContext, "gid")));
        // The shared gid, which won before, is now the one merged into the file gid.
        assertEquals(fileGid, DeviceRoutes.MERGES.get(shareGid));
    }

    @Test
    public void gidFilesAreReadByWholeLinesOnly() throws Exception {
        StrictLineReader reader = new StrictLineReader(
                new ByteArrayInputStream("gid-a\r\ngid-b\npart".getBytes(StandardCharsets.UTF_8)), Util.UTF_8);
        // The CR before the LF is dropped, so the first line reads as gid-a.
        assertEquals("gid-a", reader.readLine());
        assertEquals("gid-b", reader.readLine());
        // The tail part has no newline, so reading it throws EOFException instead of returning it.
        try {
            reader.readLine();
            fail("a line without \\n was read");
        } catch (EOFException expected) {
        }
        reader.close();

        // 写了一半（没有换行）的文件不算 gid
        grantStorage();
        write(GidManager.GID_FILE_ARRAY[0], "half");
        // The file's only content lacks a newline, so no gid is read and the result is an empty
        // string.
        assertEquals("", GidManager.getInstance().loadGidFromLocalStorage(mContext));
    }

    private static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The META of the first request to this path after the given index of DeviceRoutes.METAS. */
    static JsonObject meta(String path, int from) {
        // Holds the list's lock while scanning a subList view of it from index from to the end. A
        // key matches by suffix after a slash, the first match wins, and null lets waitFor keep
        // polling.
        synchronized (DeviceRoutes.METAS) {
            for (Map.Entry<String, JsonObject> entry : DeviceRoutes.METAS.subList(from, DeviceRoutes.METAS.size())) {
                if (entry.getKey().endsWith("/" + path)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    private static String read(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            // Sizes the buffer to the file length and asserts that one read filled it, so a short
            // read fails the test.
            byte[] bytes = new byte[(int) new File(path).length()];
            assertEquals(bytes.length, in.read(bytes));
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(path);
        // Creates missing parent directories so a gid file can be written where none existed.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        assertFalse(text.isEmpty());
    }
}
