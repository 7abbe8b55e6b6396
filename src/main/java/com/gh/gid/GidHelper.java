/*
 * Resolves a device gid from four sources in priority order: the in-memory value, the
 * external-storage files, the shared provider and the app preferences. If all are empty, it falls
 * back to a device-info id and, when network use is allowed, a server request. The winning value
 * is copied into the empty stores. A background pass on the single scheduled thread then asks the
 * server to merge differing ids and writes the merged gid back. Two atomic flags allow only one
 * generate request and one merge pass to be pending at a time, and mNeedMergeGid stops further
 * passes once every store agrees.
 */
package com.gh.gid;

import android.content.Context;
import android.text.TextUtils;

import com.gh.gid.network.GidGenerateCallback;
import com.gh.gid.network.GidMergeCallback;
import com.gh.gid.network.NetworkHelper;
import com.gh.gid.provider.GidProviderHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 设备唯一标识生成帮助类
 */
public class GidHelper {
    /**
     * Static, so setLoggingEnabled on any instance changes it for the whole process; LogUtils and
     * the stack-trace handlers read it.
     */
    public static boolean DEBUG = false;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GidHelper singleton;

    /**
     * Application context, so the singleton does not hold on to an activity.
     */
    private final Context mContext;

    /**
     * Set while a generate request is scheduled or in flight; cleared by its success or failure
     * callback.
     */
    private final AtomicBoolean mIsGeneratingGid;

    /**
     * Set while a merge pass is queued or running; cleared at the end of that pass's run method,
     * not when its network callbacks arrive.
     */
    private final AtomicBoolean mIsMergingGid;

    /**
     * Single thread, so supplement, generate and merge tasks run one after another in submission
     * order.
     */
    private final ScheduledExecutorService mExecutors;

    private final GidManager mGidManager;

    /**
     * Set only when the files hold a gid, or by a merge response whose target was the files; once
     * set, getGid returns it without reading any store.
     */
    private String mGid;

    /**
     * Cleared by a merge pass that finds every store agreeing and no leftover device id; nothing
     * sets it back to true, so later calls skip merging.
     */
    private boolean mNeedMergeGid = true;
    /**
     * Holds a gid found only in the provider or preferences; returned early while the files are
     * empty, so those two stores and the merge check are skipped on later calls.
     */
    private String mCacheGid;

    /**
     * 初始化 gid manager
     *
     * @param context 上下文
     */
    public GidHelper(Context context) {
        mContext = context.getApplicationContext();
        mGidManager = GidManager.getInstance();
        mExecutors = Executors.newSingleThreadScheduledExecutor();
        mIsGeneratingGid = new AtomicBoolean(false);
        mIsMergingGid = new AtomicBoolean(false);
    }

    public void setLoggingEnabled(boolean enabled) {
        DEBUG = enabled;
    }

    /**
     * Same as getGid(true), so network requests are allowed.
     */
    public String getGid() {
        return getGid(true);
    }

    /**
     * 获取 gid
     *
     * @param allowRequestInternet 是否允许通过网络请求，（有些场景下是需要用户同意后再使用）
     * @return gid
     */
    public String getGid(boolean allowRequestInternet) {
        // The first non-empty source wins. Example: files empty, provider holds A, preferences
        // empty. A is queued for the files and written to preferences, a merge is started, and A
        // is cached in mCacheGid and returned. Only a files hit sets mGid, so the files are still
        // re-read on each call until they hold a gid.
        String gid;
        if (!TextUtils.isEmpty(mGid)) {
            // 首先判断当前内存中是否存在 gid
            gid = mGid;
        } else {
            // 读取本地存储的 gid
            gid = mGidManager.loadGidFromLocalStorage(mContext);
            // 本地存储为空时使用内存中缓存的 gid
            if (TextUtils.isEmpty(gid) && !TextUtils.isEmpty(mCacheGid)) {
                // Returns before the provider and preferences are read, so no merge check is
                // started on this path.
                return mCacheGid;
            }

            // 读取共享的 gid
            String shareGid = mGidManager.loadShareGid(mContext);

            // 读取应用缓存的 gid
            String spGid = mGidManager.loadGidFromSP(mContext);

            LogUtils.log("storageGid=>" + gid + ", shareGid=>" + shareGid + ", spGid=>" + spGid);

            // 调试模式下输出共享的 oaid
            if (DEBUG) {
                // Read only when logging is on, because the value is used for nothing but the log
                // line.
                String share_oaid = GidProviderHelper.getInstance().loadShareOaid(mContext);
                LogUtils.log("shareOaid=>" + share_oaid);
            }

            if (!TextUtils.isEmpty(gid)) {
                // 如果本地存储的 gid 不为空，则表示该用户有 gid，当其他存储方式没有保存时，应进行数据补充
                if (TextUtils.isEmpty(shareGid)) {
                    mGidManager.saveGidToShare(mContext, gid);
                }
                if (TextUtils.isEmpty(spGid)) {
                    mGidManager.saveGidToSP(mContext, gid);
                }

                // Caching here makes later calls return from the first branch, skipping all
                // storage reads and the merge check.
                mGid = gid;

                // Runs on the single scheduled thread with the consent flag passed through, so
                // getGid does not wait for the network.
                supplementGidInfoFromInternet(mContext, gid, allowRequestInternet);

                checkAndMergeGid(allowRequestInternet);
            } else if (!TextUtils.isEmpty(shareGid)) {
                // 如果本地存储的 gid 为空，则尝试从共享中获取
                if (TextUtils.isEmpty(gid)) {
                    // The file write is queued on the manager's IO thread, so the files may still
                    // be empty when the merge pass below reads them.
                    mGidManager.saveGidToLocalStorageInIoThread(mContext, shareGid);
                }
                if (TextUtils.isEmpty(spGid)) {
                    mGidManager.saveGidToSP(mContext, shareGid);
                }

                checkAndMergeGid(allowRequestInternet);

                gid = mCacheGid = shareGid;
            } else if (!TextUtils.isEmpty(spGid)) {
                // 如果共享中获取的 gid 为空，则尝试从应用缓存中获取
                if (TextUtils.isEmpty(gid)) {
                    mGidManager.saveGidToLocalStorageInIoThread(mContext, spGid);
                }
                if (TextUtils.isEmpty(shareGid)) {
                    mGidManager.saveGidToShare(mContext, spGid);
                }

                checkAndMergeGid(allowRequestInternet);
                gid = mCacheGid = spGid;
            } else {
                // 如果所有方法都获取失败，则根据设备信息生成 gid，允许时同时通过网络请求 gid
                DeviceInfo deviceInfo = new DeviceInfo(mContext, allowRequestInternet);
                if (allowRequestInternet) {
                    // The request is only scheduled here. This call still returns the locally
                    // generated id, and the server gid reaches the stores later through the
                    // generate callback.
                    requestGidFromInternet(deviceInfo);
                }
                gid = deviceInfo.generateDeviceId();
            }
        }

        return gid;
    }

    /**
     * Wraps the network call in a task on the shared single thread; it is ordered after any merge
     * or generate task already queued.
     */
    private void supplementGidInfoFromInternet(final Context context, final String gid,
        final boolean allowRequestInternet) {
        mExecutors.execute(new Runnable() {
            @Override
            public void run() {
                NetworkHelper.getInstance().supplementGidInfo(context, gid, allowRequestInternet);
            }
        });
    }

    /**
     * compareAndSet lets only the first caller schedule a request; while it is pending, later
     * calls schedule nothing and return their own device-info id.
     */
    private void requestGidFromInternet(final DeviceInfo deviceInfo) {
        if (mIsGeneratingGid.compareAndSet(false, true)) {

            // 延迟 1 秒后请求
            mExecutors.schedule(new Runnable() {
                @Override
                public void run() {
                    NetworkHelper.getInstance()
                            .requestGenerateGid(deviceInfo, new GidGenerateCallback() {
                                @Override
                                public void onSuccess(String generateGid) {
                                    // 本地存储中没有 gid 时，保存服务器返回的 gid
                                    String storageGid =
                                        mGidManager.loadGidFromLocalStorage(mContext);
                                    if (TextUtils.isEmpty(storageGid)) {
                                        mGidManager.saveGidToSP(mContext, generateGid);
                                        mGidManager.saveGidToShare(mContext, generateGid);
                                        mGidManager.saveGidToLocalStorageInIoThread(mContext, generateGid);
                                    }
                                    // 获取到 gid 后进行合并检查
                                    checkAndMergeGid(true);
                                    mIsGeneratingGid.set(false);
                                }

                                @Override
                                public void onFailure() {
                                    // Clearing on failure lets the next getGid call that reaches
                                    // the fallback branch schedule a new request.
                                    mIsGeneratingGid.set(false);
                                }
                            });
                }
            }, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The flag is taken here and released at the end of the queued task, so calls arriving while a
     * pass is pending are dropped rather than queued.
     */
    private void checkAndMergeGid(final boolean allowRequestInternet) {
        if (mNeedMergeGid && mIsMergingGid.compareAndSet(false, true)) {

            mExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    // All four values are read on the worker thread when the pass runs, so they
                    // include writes made between the request and the run.
                    String storageGid = mGidManager.loadGidFromLocalStorage(mContext);
                    String spGid = mGidManager.loadGidFromSP(mContext);
                    String shareGid = mGidManager.loadShareGid(mContext);
                    String spDeviceId = DeviceInfo.loadSpDeviceId(mContext);

                    boolean hasStorageGid = !TextUtils.isEmpty(storageGid);
                    boolean hasSpGid = !TextUtils.isEmpty(spGid);
                    boolean hasSpDeviceId = !TextUtils.isEmpty(spDeviceId);
                    boolean hasShareGid = !TextUtils.isEmpty(shareGid);

                    // A merge is needed when the files or preferences are empty, when they differ,
                    // when the provider holds a different non-empty value, or when a leftover
                    // device id exists. Example: files A, preferences A, provider empty, no device
                    // id; no condition holds, so mNeedMergeGid is cleared.
                    if (!hasStorageGid || !hasSpGid || !storageGid.equals(spGid) ||
                        (hasShareGid && !storageGid.equals(shareGid)) || hasSpDeviceId) {
                        // 各存储方式的 GID 不一致或仍有 spDeviceId 时，进行GID的合并工作；
                        // 否则说明不需要再合并

                        DeviceInfo deviceInfo = new DeviceInfo(mContext, allowRequestInternet);
                        // The files are the merge target when present, and each differing source
                        // is merged into them by its own request, so one pass can send up to three
                        // requests.
                        if (hasStorageGid) { // 如果本地文件中的GID存在
                            if (hasShareGid && !storageGid.equals(shareGid)) {
                                // 如果Share存储的GID与本地文件中存储的GID不相同，则进行合并
                                NetworkHelper.getInstance()
                                    .requestMergeGid(shareGid, storageGid, deviceInfo,
                                        new GidMergeCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                // The provider is overwritten with the file gid
                                                // before the response is applied, so even an
                                                // unparseable response leaves the two stores
                                                // agreeing.
                                                mGidManager.saveGidToShare(mContext, storageGid);
                                                handleMergeResponse(response, hasStorageGid,
                                                    hasShareGid, hasSpGid);
                                                LogUtils.log(
                                                    "merge shareGid to storageGid=>success");
                                            }
                                        });
                            }
                            if (hasSpGid && !storageGid.equals(spGid)) {
                                LogUtils.log("merge spGid to storageGid=>ready");
                                NetworkHelper.getInstance()
                                    .requestMergeGid(spGid, storageGid, deviceInfo,
                                        new GidMergeCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                mGidManager.saveGidToSP(mContext, storageGid);
                                                handleMergeResponse(response, hasStorageGid,
                                                    hasShareGid, hasSpGid);
                                                LogUtils.log(
                                                    "merge spGid to storageGid=>success");
                                            }
                                        });
                            }
                            // On success the device id is removed rather than overwritten; a
                            // device id equal to the file gid gets no request and stays in place.
                            if (hasSpDeviceId && !storageGid.equals(spDeviceId)) {
                                LogUtils.log("merge spDeviceId to storageGid=>ready");
                                NetworkHelper.getInstance()
                                    .requestMergeGid(spDeviceId, storageGid, deviceInfo,
                                        new GidMergeCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                DeviceInfo.removeSpDeviceId(mContext);
                                                handleMergeResponse(response, hasStorageGid,
                                                    hasShareGid, hasSpGid);
                                                LogUtils.log(
                                                    "merge spDeviceId to storageGid=>success");
                                            }
                                        });
                            }
                        } else if (hasShareGid) { // 如果Share中GID存在
                            // With no file gid, the provider value is the target, and neither this
                            // branch nor its responses write the files.
                            if (hasSpGid && !shareGid.equals(spGid)) {
                                NetworkHelper.getInstance()
                                    .requestMergeGid(spGid, shareGid, deviceInfo,
                                        new GidMergeCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                mGidManager.saveGidToSP(mContext, shareGid);
                                                handleMergeResponse(response, hasStorageGid,
                                                    hasShareGid, hasSpGid);
                                                LogUtils.log("merge spGid to shareGid=>success");
                                            }
                                        });
                            }
                            if (hasSpDeviceId && !shareGid.equals(spDeviceId)) {
                                NetworkHelper.getInstance()
                                    .requestMergeGid(spDeviceId, shareGid, deviceInfo,
                                        new GidMergeCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                DeviceInfo.removeSpDeviceId(mContext);
                                                handleMergeResponse(response, hasStorageGid,
                                                    hasShareGid, hasSpGid);
                                                LogUtils.log(
                                                    "merge spDeviceId to shareGid=>success");
                                            }
                                        });
                            }
                        } else if (hasSpGid && hasSpDeviceId && !spGid.equals(spDeviceId)) {
                            // Reached only when the files and provider are both empty; the
                            // preferences gid is the target for the leftover device id, and no
                            // other store is written.
                            LogUtils.log("merge spDeviceId to spGid=>ready");
                            NetworkHelper.getInstance()
                                .requestMergeGid(spDeviceId, spGid, deviceInfo,
                                    new GidMergeCallback() {
                                        @Override
                                        public void onSuccess(String response) {
                                            DeviceInfo.removeSpDeviceId(mContext);
                                            handleMergeResponse(response, hasStorageGid, hasShareGid,
                                                hasSpGid);
                                            LogUtils.log("merge spDeviceId to spGid=>success");
                                        }
                                    });
                        }
                    } else {
                        // Only this all-agree branch clears the flag; a pass that sent merge
                        // requests leaves it set, so the next getGid that reaches a merge check
                        // runs another pass.
                        mNeedMergeGid = false;
                    }

                    // Released once the requests are sent, even if their callbacks have not run
                    // yet.
                    mIsMergingGid.set(false);
                }
            });
        }
    }

    /**
     * Takes the server's gid field and writes it to the target store and every store below it in
     * priority. With the files as target, it writes files, provider and preferences and sets mGid;
     * with the provider as target, it writes provider and preferences; with preferences as target,
     * only preferences. The flags are the ones captured when the pass started.
     */
    private void handleMergeResponse(String response, boolean hasStorageGid, boolean hasShareGid,
        boolean hasSpGid) {
        String gid = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            gid = jsonObject.getString("gid");
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
        }
        // A missing or unparseable gid field leaves gid empty, so nothing is written.
        if (!TextUtils.isEmpty(gid)) {
            if (hasStorageGid) {
                mGidManager.saveGidToLocalStorageInIoThread(mContext, gid);
                mGidManager.saveGidToShare(mContext, gid);
                mGidManager.saveGidToSP(mContext, gid);
                mGid = gid;
            } else if (hasShareGid) {
                mGidManager.saveGidToShare(mContext, gid);
                mGidManager.saveGidToSP(mContext, gid);
            } else if (hasSpGid) {
                mGidManager.saveGidToSP(mContext, gid);
            }
        }
    }

    /**
     * 清除保存的 gid
     */
    protected void clearSavedGid() {
        mGidManager.clearSavedGid(mContext);
    }

    /**
     * 获取 gid 内容
     *
     * @return 空字符串
     */
    protected String getGidContent() {
        return "";
    }

    /**
     * 读取应用OAID
     *
     * @param updater ids 更新回调
     */
    public void getOaid(OaidHelper.AppIdsUpdater updater) {
        // Creates a new OaidHelper on each call with the application context; the ids are handed
        // to the updater.
        new OaidHelper(updater, mContext).getDeviceIds();
    }

    /**
     * 获取线程池
     */
    public ExecutorService getExecutors() {
        // Returns the same single thread that runs merges and network calls, so tasks submitted
        // through it are ordered with theirs.
        return mExecutors;
    }

    /**
     * Double-checked locking; only the first caller's context is used, and context arguments on
     * later calls are ignored.
     */
    public static GidHelper getInstance(Context context) {
        if (null == singleton) {
            synchronized (GidHelper.class) {
                if (null == singleton) {
                    singleton = new GidHelper(context);
                }
            }
        }

        return singleton;
    }
}
