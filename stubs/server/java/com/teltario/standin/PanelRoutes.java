// Part of the stand-in for the SDK's back-end servers (see StandInServer): the floating window and the main panel.
package com.teltario.standin;

import static com.teltario.standin.StandInServer.route;

import com.teltario.standin.StandInServer.Account;
import com.teltario.standin.StandInServer.ApiError;
import com.teltario.standin.StandInServer.Exchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's answers for the float and the main panel: red points and the hint bubble, the
 * marquee, recommendation bars, the menu's red points, servers, messages and notifications,
 * customer service, articles and the trading list.
 *
 * Per user the state lives in {@link Account#extra} under these keys (a test may set them):
 * "float_hint" (Map: red_point_content, type, href_*), "marquee" (Map: _id, title, content,
 * repeat), "recommends" (List of Maps, seeded), "recommends_down" (Boolean: the bars answer 503),
 * "messages" and "notifications" (Lists of Maps, seeded), "zhiyue_level" (Integer), and
 * "red_point_clicks" (List of the clicked hints). Per game: the server schedule, articles, trading
 * accounts and the "sub_change_game" setting ({@link #GAME_SETTINGS}).
 */
public final class PanelRoutes {

    /** Per game: "sub_change_game" ("on" / "off"); a test may set it. */
    public static final Map<String, Map<String, Object>> GAME_SETTINGS = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> SERVERS = new HashMap<>();

    private PanelRoutes() {
    }

    static void register() {
        route("GET", "red-points", ex -> {
            Account account = ex.account();
            Map<String, Object> answer = new LinkedHashMap<>();
            Map<?, ?> hint = (Map<?, ?>) account.extra.get("float_hint");
            answer.put("red_point", hint != null || unread(account, "messages") + unread(account, "notifications") > 0);
            if (hint != null) {
                for (Map.Entry<?, ?> e : hint.entrySet()) {
                    answer.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
            return answer;
        });
        route("POST", "red-points/click", ex -> {
            Account account = ex.account();
            list(account, "red_point_clicks").add(map("red_point_content", ex.param("red_point_content"), "type", ex.param("type")));
            // 点过的提示气泡不再出现
            Map<?, ?> hint = (Map<?, ?>) account.extra.get("float_hint");
            if (hint != null && String.valueOf(hint.get("red_point_content")).equals(ex.param("red_point_content"))) {
                account.extra.remove("float_hint");
            }
            return map("result", "ok");
        });
        route("GET", "rolling-words", ex -> {
            Object marquee = ex.account().extra.get("marquee");
            if (marquee == null) {
                throw new ApiError(404, 404, "暂无公告");
            }
            return marquee;
        });
        route("GET", "recommendation-bars", ex -> {
            Account account = ex.account();
            if (Boolean.TRUE.equals(account.extra.get("recommends_down"))) {
                throw new ApiError(503, 503, "服务繁忙，请稍后再试");
            }
            List<Map<String, Object>> bars = new ArrayList<>();
            for (Map<String, Object> bar : recommends(account)) {
                Map<String, Object> copy = new LinkedHashMap<>(bar);
                if ("notification_page".equals(bar.get("href_link"))) {
                    copy.put("red_point", unread(account, "messages") + unread(account, "notifications") > 0);
                }
                bars.add(copy);
            }
            return bars;
        });
        route("GET", "top-menu-red-points", ex -> {
            Account account = ex.account();
            // HomeTopMenuRedPoint reads "notifications" as the message count and "message" as the
            // notification count
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("notifications", unread(account, "messages"));
            answer.put("message", unread(account, "notifications"));
            answer.put("has_notifications", unread(account, "messages") > 0);
            answer.put("has_message", unread(account, "notifications") > 0);
            return answer;
        });
        route("GET", "games-servers/{game_id}", ex -> {
            List<Map<String, Object>> found = new ArrayList<>();
            long start = ex.param("time:start") == null ? Long.MIN_VALUE : Long.parseLong(ex.param("time:start"));
            long end = ex.param("time:end") == null ? Long.MAX_VALUE : Long.parseLong(ex.param("time:end"));
            for (Map<String, Object> server : servers(ex.path("game_id"))) {
                long time = (Long) server.get("time");
                if (time >= start && time <= end) {
                    found.add(server);
                }
            }
            final boolean descending = "time:-1".equals(ex.param("sort"));
            found.sort(Comparator.comparingLong(s -> descending ? -(Long) s.get("time") : (Long) s.get("time")));
            return page(ex, found);
        });
        route("GET", "notifications", ex -> page(ex, list(ex.account(), "messages")));
        route("POST", "notifications:read", ex -> markRead("messages", ex.param("notification_id")));
        route("POST", "notifications:read-all", ex -> {
            for (Account account : accountsOf(ex)) {
                for (Map<String, Object> message : list(account, "messages")) {
                    message.put("status", "read");
                }
            }
            return map("result", "ok");
        });
        route("GET", "notifys", ex -> page(ex, list(ex.account(), "notifications")));
        route("POST", "notifys:read", ex -> {
            ex.account();
            return markRead("notifications", ex.param("notify_id"));
        });
        route("PUT", "notifys:read", ex -> {
            for (Map<String, Object> notification : list(ex.account(), "notifications")) {
                notification.put("status", "read");
            }
            return map("result", "ok");
        });
        route("GET", "customer-questions", ex -> {
            List<Map<String, Object>> questions = new ArrayList<>();
            questions.add(map("title", "账号被盗怎么办？", "content", "请联系客服提供注册信息找回。", "type", "account"));
            questions.add(map("title", "忘记密码怎么办？", "content", "在登录页点“忘记密码”，用绑定的手机找回。", "type", "account"));
            questions.add(map("title", "充值未到账", "content", "请稍等五分钟，仍未到账请联系客服。", "type", "recharge"));
            questions.add(map("title", "返利何时发放？", "content", "申请后三个工作日内发放。", "type", "activity"));
            return questions;
        });
        route("GET", "customer-contacts", ex -> {
            List<Map<String, Object>> contacts = new ArrayList<>();
            contacts.add(map("name", "客服QQ", "content", "800012345", "href_scheme", "external", "href_type", "qq", "href_link", "800012345"));
            contacts.add(map("name", "客服电话", "content", "400-000-0000", "href_scheme", "external", "href_type", "phone", "href_link", "4000000000"));
            return contacts;
        });
        route("GET", "customer-qr-code", ex -> {
            Account account = ex.account();
            Object level = account.extra.get("zhiyue_level");
            if (!(level instanceof Number) || ((Number) level).intValue() < 8) {
                throw new ApiError(403, 4030001, "仅限指悦会员V8及以上");
            }
            return map("qr_code", "https://app.service.example/qr/" + account.username + ".png");
        });
        route("GET", "sdk/articles", ex -> {
            ex.account();
            List<Map<String, Object>> articles = new ArrayList<>();
            long now = System.currentTimeMillis() / 1000;
            String[][] rows = {{"1", "新服开启公告", "新区“星河”今日十点开启", "notice"},
                    {"2", "版本更新说明", "新增跨服战场与坐骑系统", "news"},
                    {"3", "周末双倍活动", "周六周日经验双倍", "activity"}};
            for (String[] row : rows) {
                Map<String, Object> article = map("_id", ex.param("game_id") + "-article-" + row[0], "title", row[1], "desc", row[2]);
                article.put("classify", row[3]);
                article.put("thumbnail", "");
                article.put("time", now - Integer.parseInt(row[0]) * 86400L);
                articles.add(article);
            }
            return page(ex, articles);
        });
        route("POST", "articles/{article_id}/read", ex -> {
            list(ex.account(), "articles_read").add(map("article_id", ex.path("article_id")));
            return map("result", "ok");
        });
        route("GET", "buy-accounts", ex -> {
            List<Map<String, Object>> accounts = new ArrayList<>();
            for (int i = 1; i <= 2; i++) {
                Map<String, Object> trading = map("_id", ex.param("game_id") + "-trade-" + i, "title", "满级小号" + i + "出售");
                trading.put("images", Collections.singletonList("https://app.service.example/img/trade" + i + ".png"));
                trading.put("pay_amount", 600f * i);
                trading.put("price", 88f * i);
                trading.put("time", (int) (System.currentTimeMillis() / 1000) - 3600 * i);
                accounts.add(trading);
            }
            return "sale".equals(ex.param("status")) ? page(ex, accounts) : new ArrayList<>();
        });
        route("GET", "games/{game_id}/sub-change-game-settings", ex -> {
            synchronized (GAME_SETTINGS) {
                Map<String, Object> settings = GAME_SETTINGS.get(ex.path("game_id"));
                return map("sub_change_game", settings == null ? "off" : settings.get("sub_change_game"));
            }
        });
    }

    private static List<Account> accountsOf(Exchange ex) {
        String token = ex.header("TOKEN");
        if (token != null && StandInServer.TOKENS.containsKey(token)) {
            return Collections.singletonList(StandInServer.TOKENS.get(token));
        }
        // notifications:read-all carries no token: the message ids are unique across users
        return new ArrayList<>(StandInServer.ACCOUNTS.values());
    }

    private static Object markRead(String key, String id) {
        for (Account account : StandInServer.ACCOUNTS.values()) {
            for (Map<String, Object> item : list(account, key)) {
                if (item.get("_id").equals(id)) {
                    item.put("status", "read");
                    return map("result", "ok");
                }
            }
        }
        throw new ApiError(404, 404, "消息不存在");
    }

    private static int unread(Account account, String key) {
        int count = 0;
        for (Map<String, Object> item : list(account, key)) {
            if (!"read".equals(item.get("status"))) {
                count++;
            }
        }
        return count;
    }

    /** The list under this key, made (and for messages, notifications and recommends, seeded) at first use. */
    @SuppressWarnings("unchecked")
    static synchronized List<Map<String, Object>> list(Account account, String key) {
        List<Map<String, Object>> list = (List<Map<String, Object>>) account.extra.get(key);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<>());
            long now = System.currentTimeMillis() / 1000;
            if ("messages".equals(key)) {
                Map<String, Object> gift = map("_id", "msg-" + account.username + "-1", "name", "礼包到账", "content", "您的新手礼包已发放，请到福利中心查看。");
                gift.put("status", "not_read");
                gift.put("time", now - 600);
                gift.put("button_content", "去看看");
                gift.putAll(map("href_scheme", "sdk", "href_type", "game_welfare", "href_link", "libao"));
                list.add(gift);
                Map<String, Object> welcome = map("_id", "msg-" + account.username + "-2", "name", "欢迎", "content", "欢迎来到游戏。");
                welcome.put("status", "read");
                welcome.put("time", now - 86400);
                list.add(welcome);
            } else if ("notifications".equals(key)) {
                Map<String, Object> notice = map("_id", "ntf-" + account.username + "-1", "name", "停服维护通知", "content", "明日凌晨两点停服维护一小时。");
                notice.put("status", "not_read");
                notice.put("time", now - 3600);
                notice.put("type", "system");
                list.add(notice);
            } else if ("recommends".equals(key)) {
                list.add(bar("游戏资讯", "最新公告", "article_page", "article_page"));
                list.add(bar("开服表", "新服早知道", "game_server_schedule", ""));
                list.add(bar("消息中心", "通知与消息", "user", "notification_page"));
                list.add(bar("小号交易", "交易与回收", "user", "trade_center"));
            }
            account.extra.put(key, list);
        }
        return list;
    }

    private static List<Map<String, Object>> recommends(Account account) {
        return list(account, "recommends");
    }

    private static Map<String, Object> bar(String title, String subTitle, String type, String link) {
        Map<String, Object> bar = map("title", title, "sub_title", subTitle, "icon", "");
        bar.putAll(map("href_scheme", "sdk", "href_type", type, "href_link", link));
        bar.put("red_point", false);
        return bar;
    }

    /** The game's server schedule, laid out around the time it is first asked for. */
    private static List<Map<String, Object>> servers(String gameId) {
        synchronized (SERVERS) {
            List<Map<String, Object>> servers = SERVERS.get(gameId);
            if (servers == null) {
                long now = System.currentTimeMillis();
                long[] offsets = {-3 * 86400000L, -5 * 3600000L, 30 * 60000L, 26 * 3600000L, 5 * 86400000L};
                servers = new ArrayList<>();
                for (int i = 0; i < offsets.length; i++) {
                    Map<String, Object> server = map("name", "S" + (i + 1) + "区");
                    server.put("time", now + offsets[i]);
                    servers.add(server);
                }
                SERVERS.put(gameId, servers);
            }
            return servers;
        }
    }

    private static List<Map<String, Object>> page(Exchange ex, List<Map<String, Object>> all) {
        int page = ex.param("page") == null ? 1 : Integer.parseInt(ex.param("page"));
        int size = ex.param("page_size") == null ? 20 : Integer.parseInt(ex.param("page_size"));
        List<Map<String, Object>> copy;
        synchronized (all) {
            copy = new ArrayList<>(all);
        }
        int from = Math.min((page - 1) * size, copy.size());
        return new ArrayList<>(copy.subList(from, Math.min(from + size, copy.size())));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
