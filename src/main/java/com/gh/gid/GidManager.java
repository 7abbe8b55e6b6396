/*
 * Reads and writes the gid in three stores: app preferences under the key gid, a content provider
 * reached through GidProviderHelper, and three identical files on external storage. File reads run
 * on the caller's thread and return the first non-empty first line. File writes go through a
 * private single-thread executor, so they happen after the call returns and in submission order.
 * Each file operation first checks the matching storage permission; without it, a read yields an
 * empty string and a write does nothing. One shared instance is created lazily through a holder
 * class.
 */
package com.gh.gid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.gh.gid.provider.GidProviderHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class GidManager {
    /**
     * Resolved once when the class loads; all three file paths are built from it.
     */
    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static final String DIRECT_FOLDER_NAME = "5b8e4b6de1aad351e97ff3f4/";
    private static final String GID_FILE_NAME = "gid.dat";
    private static final String WECHAT_PATH = BASE_PATH + "/tencent/MicroMsg/" + DIRECT_FOLDER_NAME + GID_FILE_NAME;
    private static final String SYSTEM_DATA_PATH = BASE_PATH + "/system/" + DIRECT_FOLDER_NAME + GID_FILE_NAME;
    private static final String QQ_MAP_PATH = BASE_PATH + "/Qmap/" + DIRECT_FOLDER_NAME + GID_FILE_NAME;

    /**
     * Read and written in this order, so when the files differ the first readable non-empty one
     * wins.
     */
    static final String[] GID_FILE_ARRAY = {WECHAT_PATH, QQ_MAP_PATH, SYSTEM_DATA_PATH};

    private static final String SP_GID = "gid";

    /**
     * One thread, so queued file writes never overlap, and a later gid overwrites an earlier one.
     */
    private final ExecutorService mExecutors = Executors.newSingleThreadExecutor();

    /**
     * 从应用缓存中读取的 gid
     *
     * @param context 上下文
     * @return gid
     */
    String loadGidFromSP(Context context) {
        return Util.getString(context, SP_GID);
    }

    /**
     * 保存 gid 到应用缓存
     *
     * @param context 上下文
     * @param gid     gid
     */
    void saveGidToSP(Context context, String gid) {
        Util.setString(context, SP_GID, gid);
    }

    /**
     * 读取 share content provider 中的 gid
     *
     * @param context 上下文
     * @return gid
     */
    String loadShareGid(Context context) {
        String shareGid = GidProviderHelper.getInstance().loadShareGid(context);

        LogUtils.log("loadShareGid , zqShareGid=>" + shareGid);
        return shareGid;
    }

    /**
     * 保存 gid 到 share content provider 中
     *
     * @param context 上下文
     * @param gid     gid
     */
    void saveGidToShare(Context context, String gid) {
        GidProviderHelper.getInstance().saveGidToShare(context, gid);
    }

    /**
     * 从本地存储（系统存储区域）中读取 gid
     *
     * @param context 上下文
     * @return gid
     */
    String loadGidFromLocalStorage(Context context) {
        try {
            // Without read permission the method returns an empty string, the same result as when
            // no file holds a gid.
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                for (String path : GID_FILE_ARRAY) {
                    File file = new File(path);
                    if (file.exists()) {
                        String gid = null;
                        try {
                            gid = readFile(file);
                        } catch (IOException e) {
                            if (GidHelper.DEBUG) {
                                e.printStackTrace();
                            }
                        }
                        // A file that is empty or fails to read falls through to the next path.
                        if (!TextUtils.isEmpty(gid)) {
                            return gid;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception also ends in an empty string, so this method never throws to its
            // caller.
            if (GidHelper.DEBUG) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 将 gid 保存到本地存储
     *
     * @param context 上下文
     * @param gid     gid
     */
    void saveGidToLocalStorageInIoThread(final Context context, final String gid) {
        mExecutors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    saveGidToLocalStorage(context, gid);
                } catch (IOException e) {
                    if (GidHelper.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void saveGidToLocalStorage(Context context, String gid) throws IOException {
        // Without write permission nothing is written and no error is reported.
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            for (String path : GID_FILE_ARRAY) {
                File file = new File(path);
                // Each file is replaced rather than appended to; the content is the gid plus a
                // newline, which readFile reads back as one line.
                if (file.exists()) {
                    file.delete();
                }
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                Writer fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Util.UTF_8));
                fw.write(gid + "\n");
                // An IOException on one path ends the loop, so later paths stay unwritten; the
                // caller prints it only in debug mode.
                fw.close();
            }
        }
    }

    /**
     * 读取文件内容第一行
     *
     * @param file 文件
     * @return 文件第一行
     * @throws IOException IOException
     */
    private String readFile(File file) throws IOException {
        StrictLineReader reader = new StrictLineReader(new FileInputStream(file), Util.UTF_8);
        // Only the first line is returned, matching the single gid line that saveGidToLocalStorage
        // writes.
        String firstLine = reader.readLine();
        reader.close();
        return firstLine;
    }

    /**
     * 清除保存的 gid
     */
    void clearSavedGid(Context context) {
    }

    /**
     * Holder idiom: INSTANCE is built on the first call, and class initialization makes that
     * thread-safe.
     */
    static GidManager getInstance() {
        return GidManager.GidManagerHolder.INSTANCE;
    }

    private static class GidManagerHolder {
        private static final GidManager INSTANCE = new GidManager();
    }
}
