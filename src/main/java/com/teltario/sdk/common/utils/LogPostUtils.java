/*
 * Records SDK events such as login success and payment start, and reports them in batches to the
 * log service. Each event is first appended to a JSON list in SharedPreferences, then flush reads
 * that list on the app executor, wraps it with device and game fields, and posts it through
 * LogHubUtils. Only after a successful post does it remove the sent events from the cache. Reads
 * and writes of the cache are guarded by the class lock, while the network post runs outside it.
 */
package com.teltario.sdk.common.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melteren.sls.android.sdk.request.PostCachedLogRequest;
import com.teltario.sdk.common.Config;
import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.data.EventInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件记录上报：事件先缓存到SP，再整批上报，上报成功后从缓存移除；失败的留到下次（或下次启动init时）再报
 */
public class LogPostUtils {

    private static final String PROJECT = "teltario-sdk";
    private static final String LOG_STORE = "sdk-event";
    /**
     * SharedPreferences key holding the pending events as a JSON array; it is empty or absent when
     * nothing is waiting.
     */
    private static final String EVENT_CACHE_KEY = "LOG_POST_EVENT_CACHE_KEY";

    private static final String EVENT_LOGIN_SUCCESS = "login_success";
    private static final String EVENT_PAY_START = "pay_start";

    private static final Gson GSON = new Gson();

    /**
     * Application context used for event timestamps; it is set in init, so events posted before
     * init are stamped with a null context.
     */
    private static Context sContext;

    /**
     * 上报上次未成功的缓存事件，异常不会抛给调用线程
     */
    public static void init(Context context) {
        try {
            sContext = context.getApplicationContext();
            flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postLoginSuccess() {
        postEvent(EVENT_LOGIN_SUCCESS);
    }

    public static void postPayStart() {
        postEvent(EVENT_PAY_START);
    }

    private static void postEvent(String event) {
        try {
            // The load, append and save happen under one lock so that concurrent events and a
            // flush cannot overwrite each other's list.
            synchronized (LogPostUtils.class) {
                List<EventInfo> events = loadCache();
                events.add(new EventInfo(event, TimeUtils.getTime(sContext)));
                SPUtils.setString(EVENT_CACHE_KEY, GSON.toJson(events));
            }
            // The new event is already saved before the flush starts, so it survives if the post
            // fails or the process dies.
            flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void flush() {
        // The post runs on the app executor because LogHubUtils.postCachedLog blocks on the
        // network.
        RuntimeUtils.getInstance().getAppExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<EventInfo> events;
                    // Only a snapshot is taken under the lock; the lock is not held during the
                    // network call, so new events can still be added meanwhile.
                    synchronized (LogPostUtils.class) {
                        events = loadCache();
                    }
                    if (events.isEmpty()) {
                        return;
                    }
                    PostCachedLogRequest request = new PostCachedLogRequest(PROJECT, LOG_STORE, GSON.toJson(buildLog(events)));
                    if (LogHubUtils.postCachedLog(request)) {
                        synchronized (LogPostUtils.class) {
                            // 只移除已上报的部分，期间新加入的事件保留
                            List<EventInfo> current = loadCache();
                            // Example: 3 events were sent and 1 arrived during the post, so the
                            // cache holds 4 and subList(3, 4) keeps only the new one. If the cache
                            // has shrunk below the sent count, Math.min leaves an empty list.
                            List<EventInfo> rest = new ArrayList<>(current.subList(Math.min(events.size(), current.size()), current.size()));
                            SPUtils.setString(EVENT_CACHE_KEY, GSON.toJson(rest));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static Map<String, Object> buildLog(List<EventInfo> events) {
        Map<String, Object> log = new HashMap<>();
        log.put("game_id", Config.sGameId);
        log.put("channel", Config.sChannel);
        log.put("sdk_version", Config.VERSION);
        log.put("android_id", Config.sAndroidId);
        log.put("oaid", Config.sOaid);
        // The username is added only for a logged-in user; every other field is always put, even
        // when its value is null.
        if (UserManager.getSingleton().isLoggedIn()) {
            log.put("username", UserManager.getSingleton().getAccountName());
        }
        log.put("events", events);
        return log;
    }

    private static List<EventInfo> loadCache() {
        List<EventInfo> events = null;
        try {
            events = GSON.fromJson(SPUtils.getString(EVENT_CACHE_KEY), new TypeToken<List<EventInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing key, an empty string or unparseable JSON all produce a new empty list, so
        // callers never get null.
        return events == null ? new ArrayList<EventInfo>() : events;
    }
}
