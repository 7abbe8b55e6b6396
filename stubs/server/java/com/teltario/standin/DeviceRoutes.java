// Part of the stand-in for the SDK's back-end servers (see StandInServer): the device id (gid), the log service.
package com.teltario.standin;

import static com.teltario.standin.StandInServer.route;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's device side: gid service (generate, merge, supplement) and the log service; it also
 * reads each request's META header and checks request signatures. Its state is public so that tests can see what the SDK sent.
 */
public final class DeviceRoutes {

    /** gid → the device info it was generated or supplemented with. */
    public static final Map<String, JsonObject> GIDS = new ConcurrentHashMap<>();
    /** merged gid → the gid it was merged into. */
    public static final Map<String, String> MERGES = new ConcurrentHashMap<>();
    /** Log posts, each {"logstore":..., "log": the posted JSON}. */
    public static final List<JsonObject> LOGS = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Each request's decoded META header, keyed "METHOD host/path" in arrival order. */
    public static final List<Map.Entry<String, JsonObject>> METAS = Collections.synchronizedList(new ArrayList<Map.Entry<String, JsonObject>>());
    /** Paths (below the version) whose signed answers a test has altered on the way, as a man in the middle would. */
    public static final Set<String> TAMPERED = ConcurrentHashMap.newKeySet();
    /** Set by a test: the log service answers 503. */
    public static volatile boolean sLogServiceDown;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static int sNextLogId;

    private DeviceRoutes() {
    }

    static void register() {
        route("POST", "gids", exchange -> {
            JsonObject device = exchange.json();
            if (!device.has("package_name")) {
                throw new StandInServer.ApiError(400, 4000000, "缺少设备信息");
            }
            String gid = newGid();
            GIDS.put(gid, device);
            return gidAnswer(gid);
        });
        route("POST", "gids:merge", exchange -> {
            String from = exchange.param("from_gid");
            String to = exchange.param("to_gid");
            if (isEmpty(from) || isEmpty(to)) {
                throw new StandInServer.ApiError(400, 4000000, "缺少 gid");
            }
            String target = resolve(to);
            if (!from.equals(target)) {
                MERGES.put(from, target);
            }
            JsonObject device = exchange.json();
            device.remove("from_gid");
            device.remove("to_gid");
            GIDS.merge(target, device, DeviceRoutes::mergeInfo);
            return gidAnswer(target);
        });
        route("POST", "gids:supplement", exchange -> {
            String gid = exchange.param("gid");
            if (isEmpty(gid)) {
                throw new StandInServer.ApiError(400, 4000000, "缺少 gid");
            }
            JsonObject device = exchange.json();
            device.remove("gid");
            GIDS.merge(resolve(gid), device, DeviceRoutes::mergeInfo);
            return new HashMap<String, Object>();
        });
        // 日志服务：{project}/logstores/{logstore}
        route("POST", "logstores/{logstore}", exchange -> {
            if (sLogServiceDown) {
                throw new StandInServer.ApiError(503, 503, "log service unavailable");
            }
            JsonElement log = new JsonParser().parse(exchange.body());
            if (!log.isJsonObject() || !log.getAsJsonObject().has("events")) {
                throw new StandInServer.ApiError(400, 400, "PostBodyInvalid");
            }
            JsonObject post = new JsonObject();
            post.addProperty("logstore", exchange.path("logstore"));
            post.add("log", log);
            LOGS.add(post);
            synchronized (DeviceRoutes.class) {
                exchange.setHeader("x-log-requestid", "log-" + (++sNextLogId));
            }
            return "";
        });
    }

    /** Keeps the decoded META header of the request, when it has one. */
    static void readMeta(StandInServer.Exchange exchange) {
        JsonObject meta;
        try {
            meta = meta(exchange);
        } catch (StandInServer.ApiError e) {
            return;
        }
        if (meta.size() > 0) {
            METAS.add(new java.util.AbstractMap.SimpleEntry<>(exchange.http.getRequestMethod() + " "
                    + exchange.host() + exchange.http.getRequestURI().getPath(), meta));
        }
    }

    /**
     * Checks the request's signature "time:hex(SHA-256(method\nurl\ntime\nbody))", as the zhiqusdk
     * stand-in makes it.
     */
    static boolean isRequestSigned(StandInServer.Exchange exchange, String signature) {
        int colon = signature.indexOf(':');
        if (colon <= 0) {
            return false;
        }
        String time = signature.substring(0, colon);
        String url = "https://" + exchange.host() + exchange.http.getRequestURI().toString();
        String expected = StandInServer.sha256(exchange.http.getRequestMethod() + "\n" + url + "\n" + time + "\n"
                + exchange.body());
        return expected.equals(signature.substring(colon + 1));
    }

    private static JsonObject meta(StandInServer.Exchange exchange) {
        String header = exchange.header("META");
        if (isEmpty(header)) {
            return new JsonObject();
        }
        try {
            String json = new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8);
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new StandInServer.ApiError(400, 4000000, "META 无法解析");
        }
    }

    private static String resolve(String gid) {
        String target = gid;
        for (int i = 0; i < 100 && MERGES.containsKey(target); i++) {
            target = MERGES.get(target);
        }
        return target;
    }

    private static JsonObject mergeInfo(JsonObject old, JsonObject update) {
        JsonObject merged = old.deepCopy();
        for (Map.Entry<String, JsonElement> entry : update.entrySet()) {
            merged.add(entry.getKey(), entry.getValue());
        }
        return merged;
    }

    /** 24 hex digits: the time in seconds, then random ones. */
    private static String newGid() {
        StringBuilder gid = new StringBuilder(String.format("%08x", System.currentTimeMillis() / 1000));
        while (gid.length() < 24) {
            gid.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return gid.toString();
    }

    private static Map<String, Object> gidAnswer(String gid) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("gid", gid);
        return answer;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
