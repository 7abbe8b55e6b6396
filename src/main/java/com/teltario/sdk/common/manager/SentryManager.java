/*
 * Reports SDK diagnostics to Sentry through one lazily created instance. The private constructor
 * initializes the global Sentry client once, with release, environment and device tags. The event
 * methods then either build INFO-level message events or capture exceptions through the static
 * Sentry API. The failure helpers swallow any exception, so reporting cannot break the caller's
 * flow.
 */
package com.teltario.sdk.common.manager;

import android.os.Build;
import android.text.TextUtils;

import com.teltario.sdk.common.Config;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.helper.ShouldSendEventCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SentryManager {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that creation happen once.
     */
    private static class SentryHolder {
        private static final SentryManager INSTANCE = new SentryManager();
    }

    public static SentryManager getInstance() {
        return SentryHolder.INSTANCE;
    }

    private SentryManager() {
        try {
            String dsn = "https://SENTRY_PUBLIC_KEY@sentry.example/12";
            // Sentry.init installs the client globally, which is why onEvent and the exception
            // helpers can call the static Sentry.capture. If init throws, the stack trace is
            // printed and the instance still exists without these tags.
            SentryClient sentryClient = Sentry.init(dsn);
            sentryClient.setRelease("4.5.3");
            sentryClient.setEnvironment("production");
            // Read once at construction, so Config.sGameId must be set before the first
            // getInstance call; onEvent re-tags each event with the current value.
            sentryClient.addTag("game.id", Config.sGameId);
            sentryClient.addTag("device.manufacturer", Build.MANUFACTURER);
            sentryClient.addTag("device.model", Build.MODEL);
            sentryClient.addTag("device.os", "Android " + Build.VERSION.RELEASE);
            sentryClient.addTag("device.sdk", "" + Build.VERSION.SDK_INT);
            // Accepts every event, so nothing is filtered before sending.
            sentryClient.addShouldSendEventCallback(new ShouldSendEventCallback() {
                @Override
                public boolean shouldSend(Event event) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * values is a flat key/value list. For ("code","500","msg","") only code=500 is added, because
     * a pair with an empty key or value is skipped. For ("a","b","c") the trailing "c" has no
     * partner and is ignored.
     */
    public void onEvent(String name, String... values) {
        EventBuilder sentryEvent = new EventBuilder();
        sentryEvent.withLevel(Event.Level.INFO);
        sentryEvent.withMessage(name);
        sentryEvent.withTag("game.id", Config.sGameId);
        // values are key/value pairs; each odd index closes a pair
        for (int i = 0; i < values.length; i++) {
            if (i % 2 == 0) {
                continue;
            }
            String key = values[i - 1];
            String value = values[i];
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            sentryEvent.withTag(key, value);
        }
        Sentry.capture(sentryEvent);
    }

    public void onLoginFailureEvent(String errorApi, Throwable throwable) {
        try {
            // A null throwable is reported as "unknown" rather than dropped.
            onEvent("登录失败", "msg", throwable == null ? "unknown" : throwable.toString());
        } catch (Exception e) {

        }
    }

    public void onRegisterFailureEvent(String errorApi, Throwable throwable) {
        try {
            onEvent("注册失败", "msg", throwable == null ? "unknown" : throwable.toString());
        } catch (Exception e) {

        }
    }

    public void onJsonExceptionEvent(JSONException e, String host, JSONObject json) {
        try {
            // The exception goes out as its own event before the tagged message event. A null json
            // makes toString throw inside the try, so only the first event is sent.
            Sentry.capture(e);
            getInstance().onEvent("Json解析异常", "host", host, "json", json.toString());
        } catch (Exception e1) {

        }
    }

    public void onJsonExceptionEvent(Exception e, String host, String json) {
        try {
            Sentry.capture(e);
            getInstance().onEvent("Json解析异常", "host", host, "json", json);
        } catch (Exception e1) {

        }
    }

    /**
     * Returns true at the first char in the range 0x4E00–0x9FA5. Null or empty input gives false.
     */
    private boolean isContainChinese(String str) {
        boolean result = false;
        if (str != null) {
            for (char c : str.toCharArray()) {
                if (c >= 0x4E00 && c <= 0x9FA5) {
                    return true;
                }
            }
        }
        return result;
    }
}
