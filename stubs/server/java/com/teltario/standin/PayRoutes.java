// Part of the stand-in for the SDK's back-end servers (see StandInServer): pay checks, orders, play time, the box package download.
package com.teltario.standin;

import static com.teltario.standin.StandInServer.route;

import com.teltario.standin.StandInServer.Account;
import com.teltario.standin.StandInServer.ApiError;

import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in's answers to pay: the pay check for minors, orders and their closing, and the play
 * time records. Payment itself is the plug-ins' (stand-ins that answer "not paid"), so orders stay
 * "created" until closed, or "paid" when a test marks them so.
 */
final class PayRoutes {

    /** Orders by id: account, cp_order, amount, status ("created", "closed", "paid"), month. */
    static final Map<String, Map<String, Object>> ORDERS = new ConcurrentHashMap<>();
    private static int sNextOrder;
    /** The box app's package store is out (answers 503) while this is set. */
    static volatile boolean sBoxPackageOut;

    private PayRoutes() {
    }

    static void register() {
        route("POST", "pay:check", exchange -> payCheck(exchange.account(), amount(exchange.param("real_pay"))));
        route("POST", "orders", exchange -> createOrder(exchange.account(), exchange));
        route("POST", "orders:close", exchange -> {
            Map<String, Object> order = ORDERS.get(String.valueOf(exchange.param("order_id")));
            if (order == null || !order.get("username").equals(exchange.account().username)) {
                throw new ApiError(404, 4040001, "订单不存在");
            }
            if ("created".equals(order.get("status"))) {
                order.put("status", "closed");
            }
            return order;
        });
        // the box app's package: https://api.sdk.example/zqzs?version=..&channel=.. (the "apps" answer)
        route("GET", "", exchange -> {
            String path = exchange.http.getRequestURI().getPath();
            if (!"api.sdk.example".equals(exchange.host()) || !"/zqzs".equals(path)) {
                throw new ApiError(404, 404, "no stand-in for " + path);
            }
            if (sBoxPackageOut) {
                throw new ApiError(503, 503, "下载服务暂不可用");
            }
            exchange.setHeader("Content-Type", "application/vnd.android.package-archive");
            StringBuilder apk = new StringBuilder("PK box " + exchange.param("channel") + " " + exchange.param("version") + "\n");
            while (apk.length() < 200 * 1024) {
                apk.append("0123456789abcdef");
            }
            return apk.toString();
        });
        route("POST", "devices:record-play-time", exchange -> {
            Account account = exchange.account();
            double duration = amount(exchange.param("duration"));
            if (duration <= 0) {
                throw new ApiError(400, 4000001, "duration 不正确");
            }
            @SuppressWarnings("unchecked")
            List<Integer> records = (List<Integer>) account.extra.computeIfAbsent("play_time_records", k -> new CopyOnWriteArrayList<Integer>());
            records.add((int) duration);
            Map<String, Object> answer = new HashMap<>();
            answer.put("duration", (int) duration);
            return answer;
        });
    }

    /**
     * Minors' pay limits: real name needed first ("processing" while it is checked), then by age
     * under 8 nothing, 8-16 at most 50 a time and 200 a month, 16-18 at most 100 a time and 400 a
     * month; adults pay freely.
     */
    static Map<String, Object> payCheck(Account account, double realPay) {
        Map<String, Object> answer = new HashMap<>();
        String reason = "";
        int age = age(account.idCard);
        if ("processing".equals(account.idStatus)) {
            reason = "processing";
        } else if (!"success".equals(account.idStatus) || age < 0) {
            reason = "real_name_set";
        } else if (age < 18) {
            double month = paidThisMonth(account) + realPay;
            if (age < 8) {
                reason = realPay > 0 ? "0_8_single" : "0_8_month";
            } else if (age < 16) {
                reason = realPay > 50 ? "8_16_single" : month > 200 ? "8_16_month" : "";
            } else {
                reason = realPay > 100 ? "16_18_single" : month > 400 ? "16_18_month" : "";
            }
        }
        answer.put("can_pay", reason.isEmpty());
        answer.put("minor_protect", age >= 0 && age < 18 ? 1 : 0);
        answer.put("reason", reason.isEmpty() ? null : reason);
        return answer;
    }

    private static Map<String, Object> createOrder(Account account, StandInServer.Exchange exchange) {
        String cpOrder = exchange.param("cp_order");
        String cpAmount = exchange.param("cp_amount");
        if (cpOrder == null || cpOrder.isEmpty() || amount(cpAmount) <= 0) {
            throw new ApiError(400, 4000601, "订单信息不完整");
        }
        if (exchange.param("game_id") == null || exchange.param("game_id").isEmpty()) {
            throw new ApiError(400, 4000602, "游戏不存在");
        }
        // the game's server signs cp_order&cp_amount&user_id&callback_info (the QuickSDK stand-in)
        String text = cpOrder + "&" + amount(cpAmount) + "&" + exchange.param("role_id") + "&" + exchange.param("callback_info");
        if (!StandInServer.sha256(text).equals(exchange.param("signature"))) {
            throw new ApiError(400, 4000603, "订单签名错误");
        }
        for (Map<String, Object> order : ORDERS.values()) {
            if (cpOrder.equals(order.get("cp_order")) && "paid".equals(order.get("status"))) {
                throw new ApiError(400, 4000604, "订单已支付");
            }
        }
        String id;
        synchronized (PayRoutes.class) {
            id = "order-" + (++sNextOrder);
        }
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("order", id);
        order.put("username", account.username);
        order.put("cp_order", cpOrder);
        order.put("amount", amount(cpAmount));
        order.put("product_name", exchange.param("product_name"));
        order.put("server_name", exchange.param("server_name"));
        order.put("role_name", exchange.param("role_name"));
        order.put("status", "created");
        order.put("month", YearMonth.now().toString());
        List<String> payTypes = new ArrayList<>();
        payTypes.add("alipay");
        payTypes.add("ipaynow");
        order.put("pay_types", payTypes);
        ORDERS.put(id, order);
        return order;
    }

    private static double paidThisMonth(Account account) {
        double sum = 0;
        for (Map<String, Object> order : ORDERS.values()) {
            if (account.username.equals(order.get("username")) && "paid".equals(order.get("status"))
                    && YearMonth.now().toString().equals(order.get("month"))) {
                sum += (Double) order.get("amount");
            }
        }
        return sum;
    }

    /** Age from an 18-digit ID card's birth date (digits 7-14), or -1 when there is none. */
    static int age(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static double amount(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
