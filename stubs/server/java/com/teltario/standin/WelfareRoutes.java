// Part of the stand-in for the SDK's back-end servers (see StandInServer): the welfare centre and rebates.
package com.teltario.standin;

import static com.teltario.standin.StandInServer.route;

import com.teltario.standin.StandInServer.Account;
import com.teltario.standin.StandInServer.ApiError;
import com.teltario.standin.StandInServer.Exchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's welfare centre and rebates: the game's vouchers, gifts and rebate activities, the
 * user's claims, recharges and rebate applications, the welfare red points. Each account gets its
 * own copy of the game's catalog on first use, kept in {@code account.extra} under "welfare.*" as
 * plain lists of maps (a test may put its own list there before the first request), so that stock
 * and claims of one account never reach another's.
 */
final class WelfareRoutes {

    private WelfareRoutes() {
    }

    static void register() {
        route("GET", "game-welfare-red-points", WelfareRoutes::redPoints);
        route("GET", "welfare-counts", ex -> {
            Account account = ex.account();
            Map<String, Object> counts = new HashMap<>();
            counts.put("voucher_count", claimableVouchers(account));
            counts.put("libao_count", claimableLibaos(account));
            counts.put("rebate_count", applicableRebates(account));
            return counts;
        });
        route("POST", "common-menu-welfare-red-points-read", ex -> {
            String type = ex.param("welfare_type");
            if (!"voucher".equals(type) && !"libao".equals(type) && !"rebate".equals(type)) {
                throw new ApiError(400, 4000001, "welfare_type 不正确");
            }
            ex.account().extra.put("welfare.read." + type, Boolean.TRUE);
            return new HashMap<>();
        });

        // 代金券
        route("GET", "games/{game_id}/currency-manual-vouchers", ex -> {
            Account account = ex.account();
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> voucher : page(list(account, "vouchers"), ex)) {
                page.add(voucherRow(account, voucher));
            }
            return page;
        });
        route("POST", "manual-currency-vouchers/sub-user-claim", WelfareRoutes::claimVoucher);

        // 礼包
        route("GET", "sdk/games/libaos", ex -> {
            Account account = ex.account();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> libao : list(account, "libaos")) {
                rows.add(libaoRow(account, libao));
            }
            return rows;
        });
        route("GET", "libao-templates", ex -> {
            List<Map<String, Object>> templates = new ArrayList<>();
            templates.add(map("content", "进入游戏-设置-兑换码，输入礼包码领取"));
            return templates;
        });
        route("POST", "libaos/{libao_id}/codes:ling", WelfareRoutes::claimLibao);

        // 返利活动
        route("GET", "rebate-list", ex -> {
            Account account = ex.account();
            Map<String, List<Object>> sections = new LinkedHashMap<>();
            for (Map<String, Object> config : list(account, "rebates")) {
                sections.computeIfAbsent((String) config.get("type"), k -> new ArrayList<>())
                        .add(rebateActivity(account, config));
            }
            return sections;
        });
        route("GET", "rebate-config/{rebate_id}", ex -> {
            Account account = ex.account();
            return rebateActivity(account, rebate(account, ex.path("rebate_id")));
        });
        route("GET", "get-user-pay-count", ex -> {
            Account account = ex.account();
            Map<String, Object> config = rebate(account, ex.param("rebate_id"));
            Map<String, Object> count = new HashMap<>();
            count.put("pay_count", paid(qualifyingOrders(account, config)));
            count.put("min_recharge", config.get("min_recharge"));
            return count;
        });
        route("GET", "rebate-user-apply-detail", ex -> {
            Account account = ex.account();
            return map("order_date", orderDate(qualifyingOrders(account, rebate(account, ex.param("rebate_id")))));
        });
        route("GET", "rebate-user-order", ex -> {
            Account account = ex.account();
            List<Map<String, Object>> orders = new ArrayList<>();
            for (Map<String, Object> order : qualifyingOrders(account, rebate(account, ex.param("rebate_id")))) {
                orders.add(serverOrder(order));
            }
            return orders;
        });
        route("GET", "rebate-server-role-map", ex -> {
            Account account = ex.account();
            rebate(account, ex.param("rebate_id"));
            Map<String, List<String>> roles = new LinkedHashMap<>();
            for (Map<String, Object> role : list(account, "roles")) {
                roles.computeIfAbsent((String) role.get("server_name"), k -> new ArrayList<>())
                        .add((String) role.get("role_name"));
            }
            return roles;
        });
        route("PUT", "users", ex -> {
            Account account = ex.account();
            String qq = ex.param("qq");
            if (qq != null) {
                if (!qq.matches("\\d{5,12}")) {
                    throw new ApiError(400, 4000002, "QQ号格式不正确");
                }
                account.qq = qq;
            }
            return new HashMap<>();
        });
        route("POST", "rebate-user-apply", WelfareRoutes::applyRebate);
        route("GET", "rebate-apply-list", ex -> {
            Account account = ex.account();
            List<Map<String, Object>> records = new ArrayList<>(list(account, "records"));
            records.sort((a, b) -> Long.compare((Long) b.get("create_time"), (Long) a.get("create_time")));
            return page(records, ex);
        });
        route("GET", "rebate-apply-data/{rebate_id}", ex -> {
            for (Map<String, Object> record : list(ex.account(), "records")) {
                if (record.get("_id").equals(ex.path("rebate_id"))) {
                    return record;
                }
            }
            throw new ApiError(404, 4040001, "申请记录不存在");
        });
    }

    // ---- red points ----

    private static Object redPoints(Exchange ex) {
        Account account = ex.account();
        Map<String, Object> points = new HashMap<>();
        points.put("voucher", claimableVouchers(account) > 0 && !account.extra.containsKey("welfare.read.voucher"));
        points.put("libao", claimableLibaos(account) > 0 && !account.extra.containsKey("welfare.read.libao"));
        points.put("rebate", applicableRebates(account) > 0 && !account.extra.containsKey("welfare.read.rebate"));
        return points;
    }

    private static int claimableVouchers(Account account) {
        int n = 0;
        for (Map<String, Object> voucher : list(account, "vouchers")) {
            if ("unclaimed".equals(voucherStatus(account, voucher))) {
                n++;
            }
        }
        return n;
    }

    private static int claimableLibaos(Account account) {
        int n = 0;
        for (Map<String, Object> libao : list(account, "libaos")) {
            if ("processing".equals(libaoRow(account, libao).get("status"))) {
                n++;
            }
        }
        return n;
    }

    private static int applicableRebates(Account account) {
        int n = 0;
        for (Map<String, Object> config : list(account, "rebates")) {
            if ("can_apply".equals(rebateStatus(account, config))) {
                n++;
            }
        }
        return n;
    }

    // ---- vouchers ----

    /** A voucher as the list shows it to this user: its state follows stock, limit, claims and condition. */
    private static Map<String, Object> voucherRow(Account account, Map<String, Object> voucher) {
        Map<String, Object> row = new HashMap<>(voucher);
        row.remove("stock");
        row.remove("limit");
        row.put("status", voucherStatus(account, voucher));
        row.put("voucher_count", voucher.get("limit"));
        row.put("user_count", claims(account, voucher));
        return row;
    }

    private static String voucherStatus(Account account, Map<String, Object> voucher) {
        if (claims(account, voucher) > 0) {
            return "claimed";
        }
        if (number(voucher.get("stock")) <= 0) {
            return "over";
        }
        if (number(voucher.get("recharge_money")) > paid(list(account, "orders"))) {
            return "unable";
        }
        return "unclaimed";
    }

    private static int claims(Account account, Map<String, Object> voucher) {
        Object n = account.extra.get("welfare.claims." + voucher.get("_id"));
        return n == null ? 0 : (Integer) n;
    }

    private static synchronized Object claimVoucher(Exchange ex) {
        Account account = ex.account();
        String id = ex.param("voucher_id");
        Map<String, Object> voucher = find(list(account, "vouchers"), id, "代金券不存在");
        int limit = (int) number(voucher.get("limit"));
        int claimed = claims(account, voucher);
        if (limit > 0 && claimed >= limit) {
            throw new ApiError(400, 4000541, "您已领取过该代金券");
        }
        if (number(voucher.get("stock")) <= 0) {
            throw new ApiError(400, 4000478, "代金券库存不足");
        }
        if (number(voucher.get("recharge_money")) > paid(list(account, "orders"))) {
            throw new ApiError(400, 4000479, "未满足领取条件");
        }
        voucher.put("stock", number(voucher.get("stock")) - 1);
        account.extra.put("welfare.claims." + id, claimed + 1);
        Map<String, Object> answer = new HashMap<>();
        answer.put("_id", id);
        answer.put("voucher_id", id);
        answer.put("voucher_name", voucher.get("voucher_name"));
        answer.put("voucher_count", limit);
        answer.put("user_count", claimed + 1);
        answer.put("expiry_time", now() + 86400L * Long.parseLong(String.valueOf(voucher.get("effective_day"))));
        return answer;
    }

    // ---- gifts ----

    private static Map<String, Object> libaoRow(Account account, Map<String, Object> libao) {
        Map<String, Object> row = new HashMap<>(libao);
        row.remove("stock");
        row.remove("min_paid");
        Object code = account.extra.get("welfare.code." + libao.get("_id"));
        if (code != null) {
            row.put("status", "used");
            row.put("code", code);
        } else if ("processing".equals(libao.get("status")) && number(libao.get("stock")) <= 0) {
            row.put("status", "complete");
        } else if ("processing".equals(libao.get("status")) && number(libao.get("min_paid")) > paid(list(account, "orders"))) {
            row.put("status", "not_finish");
        }
        return row;
    }

    private static synchronized Object claimLibao(Exchange ex) {
        Account account = ex.account();
        Map<String, Object> libao = find(list(account, "libaos"), ex.path("libao_id"), "礼包不存在");
        String status = (String) libaoRow(account, libao).get("status");
        switch (status) {
            case "processing":
                break;
            case "used":
                throw new ApiError(400, 4000461, "您已领取过该礼包");
            case "complete":
                throw new ApiError(400, 4000462, "礼包已领完");
            case "not_finish":
                throw new ApiError(400, 4000463, "尚未符合领取条件");
            default:
                throw new ApiError(400, 4000464, "礼包当前不可领取");
        }
        libao.put("stock", number(libao.get("stock")) - 1);
        String code = "GIFT-" + libao.get("_id") + "-" + account.username.toUpperCase() + "-" + (long) number(libao.get("stock"));
        account.extra.put("welfare.code." + libao.get("_id"), code);
        return map("code", code);
    }

    // ---- rebates ----

    private static Map<String, Object> rebate(Account account, String id) {
        return find(list(account, "rebates"), id, "返利活动不存在");
    }

    private static Map<String, Object> rebateActivity(Account account, Map<String, Object> config) {
        Map<String, Object> activity = new HashMap<>();
        activity.put("status", rebateStatus(account, config));
        activity.put("act_type", config.get("type"));
        activity.put("rebate_config", config);
        return activity;
    }

    private static String rebateStatus(Account account, Map<String, Object> config) {
        String state = (String) config.get("state");
        if (!"running".equals(state)) {
            return state;
        }
        if (appliedToday(account, config)) {
            return "applied";
        }
        List<Map<String, Object>> orders = qualifyingOrders(account, config);
        return !orders.isEmpty() && paid(orders) >= number(config.get("min_recharge")) ? "can_apply" : "not_reach";
    }

    /** Applied already: today for the single-day types, ever for the others. */
    private static boolean appliedToday(Account account, Map<String, Object> config) {
        boolean daily = String.valueOf(config.get("type")).startsWith("single_day");
        for (Map<String, Object> record : list(account, "records")) {
            Map<?, ?> conf = (Map<?, ?>) record.get("rebate_conf");
            if (conf.get("_id").equals(config.get("_id"))
                    && (!daily || day((Long) record.get("create_time")).equals(day(now())))) {
                return true;
            }
        }
        return false;
    }

    /** The user's recharges that count for this rebate: today's for the single-day types, all for the others. */
    private static List<Map<String, Object>> qualifyingOrders(Account account, Map<String, Object> config) {
        String type = String.valueOf(config.get("type"));
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : list(account, "orders")) {
            long time = (Long) order.get("time");
            if (type.startsWith("single_day") && !day(time).equals(day(now()))) {
                continue;
            }
            if ("single_day_single_recharge".equals(type) && number(order.get("amount")) < number(config.get("min_recharge"))) {
                continue;
            }
            orders.add(order);
        }
        return orders;
    }

    private static synchronized Object applyRebate(Exchange ex) {
        Account account = ex.account();
        Map<String, Object> config = rebate(account, ex.param("rebate_config_id"));
        String qq = ex.param("qq");
        if (qq == null || qq.isEmpty()) {
            throw new ApiError(400, 4000502, "请填写联系QQ");
        }
        String status = rebateStatus(account, config);
        if ("applied".equals(status)) {
            throw new ApiError(400, 4000503, "您已申请过该返利");
        }
        if (!"can_apply".equals(status)) {
            throw new ApiError(400, 4000504, "未满足返利申请条件");
        }
        List<Map<String, Object>> orders = qualifyingOrders(account, config);
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            shown.add(serverOrder(order));
        }
        Map<String, Object> record = new HashMap<>();
        record.put("_id", "apply-" + (list(account, "records").size() + 1) + "-" + account.username);
        record.put("sub_user_id", ex.param("sub_user_id"));
        record.put("sub_user_note", "小号1");
        record.put("status", "unprocessed");
        record.put("create_time", now());
        record.put("server_name", ex.param("server_name"));
        record.put("role_name", ex.param("role_name"));
        record.put("role_id", ex.param("role_id"));
        record.put("qq", qq);
        record.put("remark", ex.param("remark"));
        record.put("pay_count", String.valueOf((long) paid(orders)));
        record.put("rebate_conf", config);
        record.put("show_order", orderDate(orders));
        record.put("show_order_list", shown);
        list(account, "records").add(record);
        return map("_id", record.get("_id"));
    }

    private static Map<String, Object> serverOrder(Map<String, Object> order) {
        Map<String, Object> shown = new HashMap<>();
        shown.put("amount", order.get("amount"));
        shown.put("show_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((Long) order.get("time") * 1000)));
        return shown;
    }

    private static String orderDate(List<Map<String, Object>> orders) {
        if (orders.isEmpty()) {
            return "";
        }
        String first = day((Long) orders.get(0).get("time"));
        String last = day((Long) orders.get(orders.size() - 1).get("time"));
        return first.equals(last) ? first : first + " 至 " + last;
    }

    // ---- the account's copy of the game's welfare ----

    @SuppressWarnings("unchecked")
    private static synchronized List<Map<String, Object>> list(Account account, String name) {
        return (List<Map<String, Object>>) account.extra.computeIfAbsent("welfare." + name, k -> seed(name));
    }

    private static List<Map<String, Object>> seed(String name) {
        List<Map<String, Object>> list = new ArrayList<>();
        long now = now();
        switch (name) {
            case "vouchers":
                // limit: claims per user (0 = no limit); stock: what is left of the game's
                list.add(voucher("v-newbie", "新手代金券", 6, 0, 1, 100, 0));
                list.add(voucher("v-double", "双倍代金券", 10, 50, 2, 100, 0));
                list.add(voucher("v-daily", "每日代金券", 2, 0, 0, 3, 0));
                list.add(voucher("v-big", "充值代金券", 50, 300, 1, 100, 648));
                break;
            case "libaos":
                list.add(libao("l-new", "新手礼包", "钻石x100，金币x5000", "processing", 50, 0));
                list.add(libao("l-vip", "充值礼包", "钻石x500", "processing", 50, 1000));
                list.add(libao("l-soon", "周年礼包", "限定时装", "not_started", 50, 0));
                break;
            case "rebates":
                list.add(rebateConfig("r-single", "单日单笔充值返利", "single_day_single_recharge", 98,
                        "<p>单日单笔充值满<b>98元</b>返利10%</p>", "running"));
                list.add(rebateConfig("r-long", "长期累充返利", "long_time_total_recharge", 500,
                        "<p>累计充值满<b>500元</b>送限定坐骑</p>", "running"));
                list.add(rebateConfig("r-old", "春节限时累充", "time_limit_total_recharge", 200,
                        "<p>春节期间累充满200元返利</p>", "closed"));
                break;
            case "orders":
                // the user's recharges in this game (seconds)
                list.add(map("amount", 30, "time", todayAt(now, 9)));
                list.add(map("amount", 98, "time", todayAt(now, 10)));
                break;
            case "records":
                // an earlier application, already handled by customer service
                Map<String, Object> closed = rebateConfig("r-old", "春节限时累充", "time_limit_total_recharge", 200,
                        "<p>春节期间累充满200元返利</p>", "closed");
                closed.put("status", "off");
                Map<String, Object> record = map("_id", "apply-0", "status", "issued", "create_time", now - 30 * 86400L,
                        "sub_user_note", "小号1", "server_name", "一区 青龙", "role_name", "剑客小李");
                record.put("role_id", "10086");
                record.put("remark", "");
                record.put("pay_count", "228");
                record.put("feedback", "奖励已发放，兑换码{{{REBATE-0228}}}");
                record.put("rebate_conf", closed);
                record.put("show_order", day(now - 31 * 86400L));
                List<Map<String, Object>> shown = new ArrayList<>();
                shown.add(map("amount", 128, "show_time", day(now - 31 * 86400L) + " 10:00"));
                shown.add(map("amount", 100, "show_time", day(now - 31 * 86400L) + " 20:00"));
                record.put("show_order_list", shown);
                list.add(record);
                break;
            case "roles":
                list.add(map("server_name", "一区 青龙", "role_name", "剑客小李"));
                list.add(map("server_name", "一区 青龙", "role_name", "法师小王"));
                list.add(map("server_name", "二区 白虎", "role_name", "刺客小张"));
                break;
            default:
                break;
        }
        return list;
    }

    private static Map<String, Object> voucher(String id, String name, float discount, float usage, int limit, int stock, float rechargeMoney) {
        Map<String, Object> voucher = map("_id", id, "voucher_name", name, "discount_money", discount,
                "usage_money", usage, "limit", limit, "stock", stock);
        voucher.put("type", rechargeMoney > 0 ? "game_pay" : "");
        voucher.put("recharge_money", rechargeMoney);
        voucher.put("current_amount", 0);
        voucher.put("total_amount", rechargeMoney);
        voucher.put("effective_type", "day");
        voucher.put("effective_day", "7");
        voucher.put("end_time", now() + 30 * 86400L);
        return voucher;
    }

    private static Map<String, Object> libao(String id, String name, String content, String status, int stock, float minPaid) {
        Map<String, Object> libao = map("_id", id, "name", name, "content", content, "status", status,
                "stock", stock, "min_paid", minPaid);
        libao.put("type", "private");
        libao.put("audit_mode", "normal");
        libao.put("ling_method", "sdk");
        libao.put("event_type", minPaid > 0 ? "recharge" : "");
        libao.put("condition", minPaid > 0 ? "累计充值满" + (int) minPaid + "元" : "");
        return libao;
    }

    private static Map<String, Object> rebateConfig(String id, String name, String type, float min, String content, String state) {
        Map<String, Object> config = map("_id", id, "name", name, "type", type, "min_recharge", min,
                "content", content, "state", state);
        config.put("status", "on");
        config.put("desc", "每个小号限申请一次，奖励将在审核后发放");
        config.put("pay_minute_time", "活动时间：长期有效");
        return config;
    }

    // ---- helpers ----

    private static Map<String, Object> find(List<Map<String, Object>> list, String id, String missing) {
        for (Map<String, Object> item : list) {
            if (item.get("_id").equals(id)) {
                return item;
            }
        }
        throw new ApiError(404, 4040001, missing);
    }

    private static <T> List<T> page(List<T> all, Exchange ex) {
        int page = ex.param("page") == null ? 1 : Integer.parseInt(ex.param("page"));
        int size = ex.param("page_size") == null ? all.size() : Integer.parseInt(ex.param("page_size"));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static float paid(List<Map<String, Object>> orders) {
        float sum = 0;
        for (Map<String, Object> order : orders) {
            sum += number(order.get("amount"));
        }
        return sum;
    }

    private static float number(Object value) {
        return value == null ? 0 : ((Number) value).floatValue();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long todayAt(long now, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
