// Part of the stand-in for the SDK's back-end servers (see StandInServer): the user centre.
package com.teltario.standin;

import static com.teltario.standin.StandInServer.route;

import com.teltario.standin.StandInServer.Account;
import com.teltario.standin.StandInServer.ApiError;
import com.teltario.standin.StandInServer.Exchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

/**
 * The stand-in's user centre: the user's info and rebate red point, binding and changing the phone,
 * changing the password three ways, renaming sub-users, the orders record, and the wallet (the
 * user's unused vouchers and the games they apply to, the gifts the user has claimed).
 *
 * State lives in the account: mobile, password, realName/idCard/idStatus, and in account.extra
 * "coin", "score", "rebate_red_point", "user_orders" (order records), "played_games" (game names),
 * "user_info_down" (a test's switch: user-info fails).
 * The SMS codes it sends go to LoginRoutes.SMS_CODES by mobile, as the user would read them. The
 * vouchers are those claimed at login (Login2Routes "vouchers") and in the welfare centre
 * ("welfare.vouchers" with "welfare.claims.<id>"); the gifts are those claimed in the welfare
 * centre ("welfare.libaos" with "welfare.code.<id>").
 */
final class UserCentreRoutes {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /** The games a voucher applies to when it names none (vouchers/{id}/games). */
    static final List<String> PLATFORM_GAMES = Arrays.asList("示例游戏", "三国群英", "仙侠奇缘", "星际征途",
            "江湖情缘", "海岛奇兵", "萌宠乐园", "赛车狂飙", "魔法学院", "古墓探险", "王者之路", "梦幻西游记");
    static final String EXCHANGE_CONTENT = "进入游戏-设置-兑换码，输入礼包码领取";

    /** SMS tickets: service token -> {username, mobile, flow and step}. */
    private static final Map<String, String[]> TICKETS = new ConcurrentHashMap<>();
    private static int sNext;

    private UserCentreRoutes() {
    }

    static void register() {
        route("GET", "user-info", UserCentreRoutes::userInfo);
        route("GET", "red-point", ex -> Login2Routes.map("rebate_read_point",
                Boolean.TRUE.equals(ex.account().extra.get("rebate_red_point"))));
        route("PUT", "rebate-notifys/read", ex -> {
            ex.account().extra.put("rebate_red_point", Boolean.FALSE);
            return new LinkedHashMap<>();
        });
        route("POST", "users:bind-mobile", UserCentreRoutes::bindMobile);
        route("POST", "users:modify-mobile", UserCentreRoutes::modifyMobile);
        route("POST", "users:modify-password", ex -> {
            Account account = ex.account();
            if (!String.valueOf(ex.param("original_password")).equals(account.password)) {
                throw new ApiError(400, 4000392, "原密码错误");
            }
            return setPassword(account, ex.param("new_password"), ex.param("new_password_again"));
        });
        route("POST", "users:modify-password-without-verify", ex -> {
            Account account = ex.account();
            if (isEmpty(account.mobile) || isEmpty(account.password)) {
                throw new ApiError(403, 4030392, "请先绑定手机");
            }
            return setPassword(account, ex.param("new_password"), ex.param("new_password_again"));
        });
        route("POST", "users:modify-password-use-mobile", UserCentreRoutes::modifyPasswordUseMobile);
        route("PUT", "sub-users/{sub_user_id}", UserCentreRoutes::renameSubUser);
        route("GET", "user-orders", ex -> page(orders(ex.account()), ex));
        route("GET", "user-unused-vouchers", ex -> page(vouchers(ex.account()), ex));
        route("HEAD", "user-unused-vouchers", ex -> {
            ex.setHeader("X-Total-Count", String.valueOf(vouchers(ex.account()).size()));
            return null;
        });
        route("POST", "user-vouchers:list-played-games", ex -> {
            Account account = ex.account();
            List<Object> played = Login2Routes.list(account, "played_games");
            List<Map<String, Object>> games = new ArrayList<>();
            for (String name : voucherGames(voucher(account, ex.param("voucher_id")))) {
                if (played.contains(name)) {
                    games.add(Login2Routes.map("name", name));
                }
            }
            return games;
        });
        route("GET", "vouchers/{voucher_id}/games", ex -> {
            String key = ex.param("name");
            List<Map<String, Object>> games = new ArrayList<>();
            for (String name : voucherGames(voucher(ex.account(), ex.path("voucher_id")))) {
                if (isEmpty(key) || name.contains(key)) {
                    games.add(Login2Routes.map("name", name));
                }
            }
            return page(games, ex);
        });
        route("GET", "user-libaos", ex -> page(libaos(ex.account()), ex));
        route("GET", "libaos-count", ex -> {
            ex.setHeader("X-Total-Count", String.valueOf(libaos(ex.account()).size()));
            return null;
        });
    }

    private static Object userInfo(Exchange ex) {
        Account account = ex.account();
        if (Boolean.TRUE.equals(account.extra.get("user_info_down"))) {
            // set by a test: the user service is down for this account
            throw new ApiError(503, 5030001, "服务繁忙，请稍后重试");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("username", account.username);
        info.put("nickname", account.nickname);
        info.put("icon", account.icon);
        info.put("mobile", account.mobile);
        info.put("set_password", !isEmpty(account.password));
        // a bound ID card is checked at once (adult or minor); "processing" waits for a manual check
        String idStatus = account.idStatus == null ? "" : account.idStatus;
        info.put("id_status", idStatus.equals("processing") ? "processing"
                : isEmpty(account.idCard) ? "" : "success");
        info.put("id_card", account.idCard);
        info.put("real_name", account.realName);
        info.put("coin", account.extra.getOrDefault("coin", 0));
        info.put("score", account.extra.getOrDefault("score", 0));
        info.put("save_money_card", account.extra.get("save_money_card"));
        info.put("zhiyue_member", account.extra.get("zhiyue_member"));
        String fields = ex.param("fields");
        if (!isEmpty(fields)) {
            info.keySet().retainAll(Arrays.asList(fields.split(",")));
        }
        return info;
    }

    /** Step 1 sends a code to a free number; step 2 checks the code and binds the number. */
    private static Object bindMobile(Exchange ex) {
        Account account = ex.account();
        if ("1".equals(ex.param("step"))) {
            if (!isEmpty(account.mobile)) {
                throw new ApiError(400, 4000450, "账号已绑定手机");
            }
            return sendCode(account, freeMobile(ex.param("mobile")), "bind-1");
        }
        String[] ticket = checkCode(ex, account, "bind-1");
        account.mobile = ticket[1];
        return new LinkedHashMap<>();
    }

    /** 1: the bound number gets a code; 2: its code; 3: a free new number gets a code; 4: its code. */
    private static Object modifyMobile(Exchange ex) {
        Account account = ex.account();
        switch (String.valueOf(ex.param("step"))) {
            case "1":
                if (isEmpty(account.mobile) || !account.mobile.equals(ex.param("mobile"))) {
                    throw new ApiError(400, 4000452, "手机号与绑定的手机号不一致");
                }
                return sendCode(account, account.mobile, "modify-1");
            case "2":
                return ticket(account, checkCode(ex, account, "modify-1")[1], "modify-2");
            case "3":
                takeTicket(ex, account, "modify-2");
                return sendCode(account, freeMobile(ex.param("mobile")), "modify-3");
            default:
                account.mobile = checkCode(ex, account, "modify-3")[1];
                return new LinkedHashMap<>();
        }
    }

    /** 1: the bound number gets a code; 2: its code; 3: the new password. */
    private static Object modifyPasswordUseMobile(Exchange ex) {
        Account account = ex.account();
        switch (String.valueOf(ex.param("step"))) {
            case "1":
                if (isEmpty(account.mobile) || !account.mobile.equals(ex.param("mobile"))) {
                    throw new ApiError(400, 4000452, "手机号与绑定的手机号不一致");
                }
                return sendCode(account, account.mobile, "password-1");
            case "2":
                return ticket(account, checkCode(ex, account, "password-1")[1], "password-2");
            default:
                String[] ticket = takeTicket(ex, account, "password-2");
                try {
                    return setPassword(account, ex.param("password"), ex.param("password_again"));
                } catch (ApiError e) {
                    TICKETS.put(ex.param("service_token"), ticket);
                    throw e;
                }
        }
    }

    private static Object setPassword(Account account, String password, String again) {
        if (password == null || password.length() < 6) {
            throw new ApiError(400, 4000393, "密码长度至少6位");
        }
        if (!password.equals(again)) {
            throw new ApiError(400, 4000103, "两次输入密码不一致");
        }
        account.password = password;
        return new LinkedHashMap<>();
    }

    private static String freeMobile(String mobile) {
        if (mobile == null || !PHONE.matcher(mobile).matches()) {
            throw new ApiError(400, 4000100, "手机号格式错误");
        }
        for (Account other : StandInServer.ACCOUNTS.values()) {
            if (mobile.equals(other.mobile)) {
                throw new ApiError(400, 4000451, "该手机号已绑定其他账号");
            }
        }
        return mobile;
    }

    private static Map<String, Object> sendCode(Account account, String mobile, String step) {
        LoginRoutes.SMS_CODES.put(mobile, String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
        return ticket(account, mobile, step);
    }

    private static Map<String, Object> ticket(Account account, String mobile, String step) {
        String token;
        synchronized (UserCentreRoutes.class) {
            token = "uc-" + (++sNext) + "-" + step;
        }
        TICKETS.put(token, new String[]{account.username, mobile, step});
        return Login2Routes.map("service_token", token);
    }

    /** Takes the request's ticket of this account at this step; an unknown one has expired. */
    private static String[] takeTicket(Exchange ex, Account account, String step) {
        String token = ex.param("service_token");
        String[] ticket = token == null ? null : TICKETS.get(token);
        if (ticket == null || !ticket[0].equals(account.username) || !ticket[2].equals(step)) {
            throw new ApiError(400, 4000101, "操作已过期，请重新获取验证码");
        }
        TICKETS.remove(token);
        return ticket;
    }

    /** The ticket's code must be the one sent to its number; a wrong code keeps the ticket. */
    private static String[] checkCode(Exchange ex, Account account, String step) {
        String[] ticket = takeTicket(ex, account, step);
        String code = ex.param("code");
        if (code == null || !code.equals(LoginRoutes.SMS_CODES.get(ticket[1]))) {
            TICKETS.put(ex.param("service_token"), ticket);
            throw new ApiError(400, 4000102, "验证码错误");
        }
        LoginRoutes.SMS_CODES.remove(ticket[1]);
        return ticket;
    }

    private static Object renameSubUser(Exchange ex) {
        String note = ex.param("note");
        if (isEmpty(note) || note.length() > 8) {
            throw new ApiError(400, 4000302, "备注为1到8个字");
        }
        for (Map<String, Object> subUser : LoginRoutes.subUsers(ex.account())) {
            if (String.valueOf(subUser.get("sub_user_id")).equals(ex.path("sub_user_id"))) {
                subUser.put("name", note);
                return subUser;
            }
        }
        throw new ApiError(404, 4040301, "小号不存在");
    }

    /** The user's order records, newest first: the pay stand-in's orders and those kept in extra. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> orders(Account account) {
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : PayRoutes.ORDERS.values()) {
            if (account.username.equals(order.get("username"))) {
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("order_id", order.get("order"));
                record.put("status", "paid".equals(order.get("status")) ? "success" : order.get("status"));
                record.put("server_name", order.get("server_name"));
                record.put("amount", order.get("amount"));
                record.put("real_pay", "paid".equals(order.get("status")) ? order.get("amount") : 0);
                record.put("create_time", order.getOrDefault("create_time", 0L));
                orders.add(record);
            }
        }
        for (Object record : Login2Routes.list(account, "user_orders")) {
            orders.add((Map<String, Object>) record);
        }
        orders.sort((a, b) -> Long.compare(number(b.get("create_time")), number(a.get("create_time"))));
        return orders;
    }

    /** The user's unused vouchers that have not expired. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> vouchers(Account account) {
        List<Map<String, Object>> vouchers = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (Object voucher : Login2Routes.list(account, "vouchers")) {
            vouchers.add((Map<String, Object>) voucher);
        }
        Object welfare = account.extra.get("welfare.vouchers");
        if (welfare instanceof List) {
            for (Map<String, Object> voucher : (List<Map<String, Object>>) welfare) {
                Object claims = account.extra.get("welfare.claims." + voucher.get("_id"));
                for (int i = 0; claims instanceof Integer && i < (Integer) claims; i++) {
                    Map<String, Object> row = new LinkedHashMap<>(voucher);
                    row.put("_id", voucher.get("_id") + "-" + (i + 1));
                    row.put("voucher_id", voucher.get("_id"));
                    row.put("effective_time", now);
                    row.put("expiry_time", now + 86400L * number(voucher.get("effective_day")));
                    vouchers.add(row);
                }
            }
        }
        vouchers.removeIf(v -> "used".equals(v.get("status")) || number(v.get("expiry_time")) < now);
        return vouchers;
    }

    /** A voucher of the user, by its own id or its voucher's id. */
    private static Map<String, Object> voucher(Account account, String id) {
        for (Map<String, Object> voucher : vouchers(account)) {
            if (String.valueOf(voucher.get("_id")).equals(id) || String.valueOf(voucher.get("voucher_id")).equals(id)) {
                return voucher;
            }
        }
        throw new ApiError(404, 4040401, "代金券不存在");
    }

    @SuppressWarnings("unchecked")
    private static List<String> voucherGames(Map<String, Object> voucher) {
        Object games = voucher.get("games");
        return games instanceof List ? (List<String>) games : PLATFORM_GAMES;
    }

    /** The gifts the user has claimed (a code in "welfare.code.<id>"). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> libaos(Account account) {
        List<Map<String, Object>> libaos = new ArrayList<>();
        Object catalog = account.extra.get("welfare.libaos");
        if (catalog instanceof List) {
            for (Map<String, Object> libao : (List<Map<String, Object>>) catalog) {
                Object code = account.extra.get("welfare.code." + libao.get("_id"));
                if (code != null) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("libao_id", libao.get("_id"));
                    row.put("name", libao.get("name"));
                    row.put("game_name", "示例游戏");
                    row.put("game_icon", "");
                    row.put("code", code);
                    row.put("exchange_content", EXCHANGE_CONTENT);
                    row.put("sub_user_note", libao.get("sub_user_note"));
                    libaos.add(row);
                }
            }
        }
        return libaos;
    }

    /** The page (1-based "page", "page_size") of a list. */
    private static <T> List<T> page(List<T> all, Exchange ex) {
        int page = ex.param("page") == null ? 1 : Integer.parseInt(ex.param("page"));
        int size = ex.param("page_size") == null ? 20 : Integer.parseInt(ex.param("page_size"));
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue()
                : value == null ? 0 : (long) Double.parseDouble(String.valueOf(value));
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
