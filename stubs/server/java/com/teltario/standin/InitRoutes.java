package com.teltario.standin;

import static com.teltario.standin.StandInServer.route;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The stand-in's answers to what SDK init and exit call. */
final class InitRoutes {

    private InitRoutes() {
    }

    static void register() {
        route("GET", "time", exchange -> {
            Map<String, Object> time = new HashMap<>();
            time.put("current", System.currentTimeMillis() / 1000);
            return time;
        });
    }
}
