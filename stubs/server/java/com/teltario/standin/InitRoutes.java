// Part of the stand-in for the SDK's back-end servers (see StandInServer): what SDK init and exit call.
package com.teltario.standin;

import static com.teltario.standin.StandInServer.route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's answers to what SDK init and exit call. */
public final class InitRoutes {

    /** The game's settings (game-settings:check): real-name policy, pay real-name, game type, agreement. */
    public static final Map<String, Object> GAME_SETTINGS = new LinkedHashMap<>();
    /** The exit pop-ups (exit-popups); empty gives the SDK's built-in exit dialog. */
    public static final List<Map<String, Object>> EXIT_POPUPS = new ArrayList<>();
    /** The game box app's package names (app-packages). */
    public static final List<String> BOX_PACKAGES = new ArrayList<>();
    /** What init reported: the start records and activations, as the requests' bodies. */
    public static final List<String> STARTS = Collections.synchronizedList(new ArrayList<>());

    static {
        GAME_SETTINGS.put("real_name_set", "off");
        GAME_SETTINGS.put("real_name_policy", "once");
        GAME_SETTINGS.put("certificate_before_pay", "off");
        GAME_SETTINGS.put("real_name_popup_content", "根据国家相关规定，游戏用户需要进行实名认证");
        GAME_SETTINGS.put("real_name_top_content", "请填写真实身份信息");
        GAME_SETTINGS.put("game_type", "normal");
        GAME_SETTINGS.put("user_agreement", false);
        BOX_PACKAGES.add("com.gamebox.example");
    }

    private InitRoutes() {
    }

    static void register() {
        route("GET", "time", exchange -> map("current", System.currentTimeMillis() / 1000));
        route("POST", "users:record-start", exchange -> {
            STARTS.add("record-start " + exchange.body());
            return map("result", "ok");
        });
        route("POST", "active", exchange -> {
            STARTS.add("active");
            return map("result", "ok");
        });
        // Every request gets the same fixed box channel, whichever game or device asks.
        route("GET", "game-box-channel", exchange -> map("game_box_channel", "ZQ_203"));
        route("GET", "app-packages", exchange -> BOX_PACKAGES);
        route("GET", "banners", exchange -> Collections.singletonList(map("image", "https://static.sdk.example/images/banner.png")));
        route("GET", "apps", exchange -> {
            Map<String, Object> app = map("_id", "box-" + exchange.param("channel"));
            app.put("version", "4.0.0");
            app.put("file_size", "18.20M");
            app.put("channel", exchange.param("channel"));
            app.put("download_url", "https://api.sdk.example/zqzs?version=4.0.0&channel=" + exchange.param("channel"));
            app.put("download_image", "https://static.sdk.example/images/app_download_02.png");
            return Collections.singletonList(app);
        });
        route("GET", "article-classifys", exchange -> {
            List<Map<String, Object>> classifys = new ArrayList<>();
            String[][] names = {{"notice", "公告"}, {"news", "新闻"}, {"activity", "活动"}};
            for (String[] name : names) {
                Map<String, Object> classify = map("classify", name[0]);
                classify.put("classify_name", name[1]);
                classifys.add(classify);
            }
            return classifys;
        });
        route("POST", "game-settings:check", exchange -> {
            synchronized (GAME_SETTINGS) {
                return new LinkedHashMap<>(GAME_SETTINGS);
            }
        });
        route("GET", "exit-popups", exchange -> {
            synchronized (EXIT_POPUPS) {
                return new ArrayList<>(EXIT_POPUPS);
            }
        });
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
