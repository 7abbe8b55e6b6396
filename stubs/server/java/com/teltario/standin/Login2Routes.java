// Part of the stand-in for the SDK's back-end servers (see StandInServer): find password, real name at login, sub-users, the login queue's pop-ups.
package com.teltario.standin;

import static com.teltario.standin.StandInServer.route;

import com.teltario.standin.StandInServer.Account;
import com.teltario.standin.StandInServer.ApiError;
import com.teltario.standin.StandInServer.Exchange;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's answers for login part 2: finding a password by SMS, real name at login, creating
 * sub-users and their events, and the post-login pop-ups (high-paid user, vouchers, rebates, text
 * and image pop-ups).
 */
public final class Login2Routes {

    /** SMS codes sent by find-password, by mobile number (what the user would read on the phone). */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** The game's rebate activities (game-rebates). */
    public static final List<Map<String, Object>> REBATES = Collections.synchronizedList(new ArrayList<>());
    /** The login pop-ups (login-popups), each with its "type" (content or image). */
    public static final List<Map<String, Object>> LOGIN_POPUPS = Collections.synchronizedList(new ArrayList<>());
    /** An ID card may be bound by at most this many accounts (4000140 beyond). */
    public static final int ID_CARD_LIMIT = 3;
    /** Paid this much or more (account.extra "paid_total"), an account gets the high-paid pop-up. */
    public static final double HIGH_PAID_TOTAL = 1000;
    /** At most this many sub-users per account. */
    public static final int SUB_USER_LIMIT = 20;

    /** find-password tickets: service token -> mobile, and the step the ticket has reached. */
    private static final Map<String, String[]> TICKETS = new ConcurrentHashMap<>();
    private static int sNext;

    private Login2Routes() {
    }

    static void register() {
        route("POST", "users:find-password", Login2Routes::findPassword);
        route("POST", "users:bind-id", Login2Routes::bindId);
        route("POST", "sub-users", Login2Routes::createSubUser);
        route("GET", "sub-user-events", ex -> {
            List<Object> events = new ArrayList<>(list(ex.account(), "sub_user_events"));
            list(ex.account(), "sub_user_events").clear();
            return map("events", events);
        });
        route("GET", "high-paid-user-popup", ex -> {
            Object paid = ex.account().extra.get("paid_total");
            if (!(paid instanceof Number) || ((Number) paid).doubleValue() < HIGH_PAID_TOTAL) {
                throw new ApiError(404, 4040001, "没有弹窗");
            }
            Map<String, Object> popup = map("title", "尊享专属客服");
            popup.put("content", "您已累计充值" + paid + "元，可添加专属客服领取福利");
            popup.put("button_content", "立即添加");
            popup.put("href_type", "url");
            popup.put("href_scheme", "sdk");
            popup.put("href_link", "https://static.app.example/web/vip");
            return popup;
        });
        route("POST", "user-vouchers:claim-all", ex -> {
            List<Object> pending = list(ex.account(), "user_vouchers.pending");
            List<Object> claimed;
            synchronized (pending) {
                claimed = new ArrayList<>(pending);
                pending.clear();
            }
            list(ex.account(), "user_vouchers.claimed").addAll(claimed);
            return claimed;
        });
        route("GET", "game-rebates", ex -> {
            ex.account();
            List<Map<String, Object>> rebates = new ArrayList<>();
            synchronized (REBATES) {
                for (Map<String, Object> rebate : REBATES) {
                    if (rebate.get("game_id") == null || rebate.get("game_id").equals(ex.param("game_id"))) {
                        rebates.add(rebate);
                    }
                }
            }
            return rebates;
        });
        route("GET", "login-popups", ex -> {
            ex.account();
            List<Map<String, Object>> popups = new ArrayList<>();
            synchronized (LOGIN_POPUPS) {
                for (Map<String, Object> popup : LOGIN_POPUPS) {
                    if (popup.get("type").equals(ex.param("type"))) {
                        popups.add(popup);
                    }
                }
            }
            return popups;
        });
    }

    /** Four steps: 1 mobile -> ticket, 2 sends the code, 3 checks it, 4 sets the new password. */
    private static Object findPassword(Exchange ex) {
        String step = ex.param("step");
        if ("1".equals(step)) {
            String mobile = ex.param("mobile");
            if (accountByMobile(mobile) == null) {
                throw new ApiError(400, 4000457, "该手机号未绑定账号");
            }
            return ticket(mobile, "1");
        }
        String[] ticket = ex.param("service_token") == null ? null : TICKETS.remove(ex.param("service_token"));
        if (ticket == null) {
            throw new ApiError(400, 4000101, "操作已过期，请重新获取验证码");
        }
        String mobile = ticket[0];
        if ("2".equals(step) && "1".equals(ticket[1])) {
            String code = String.format("%06d", (mobile.hashCode() & 0x7fffffff) % 1000000);
            SMS_CODES.put(mobile, code);
            return ticket(mobile, "2");
        }
        if ("3".equals(step) && "2".equals(ticket[1])) {
            if (!String.valueOf(ex.param("code")).equals(SMS_CODES.get(mobile))) {
                TICKETS.put(ex.param("service_token"), ticket);
                throw new ApiError(400, 4000102, "验证码错误");
            }
            SMS_CODES.remove(mobile);
            return ticket(mobile, "3");
        }
        if ("4".equals(step) && "3".equals(ticket[1])) {
            String password = ex.param("password");
            if (password == null || password.length() < 6 || !password.equals(ex.param("password_again"))) {
                TICKETS.put(ex.param("service_token"), ticket);
                throw new ApiError(400, 4000103, "两次输入密码不一致");
            }
            Account account = accountByMobile(mobile);
            account.password = password;
            return map("result", "ok");
        }
        throw new ApiError(400, 4000101, "操作已过期，请重新获取验证码");
    }

    private static Map<String, Object> ticket(String mobile, String step) {
        String token;
        synchronized (Login2Routes.class) {
            token = "find-" + (++sNext) + "-" + step;
        }
        TICKETS.put(token, new String[]{mobile, step});
        return map("service_token", token);
    }

    private static Account accountByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (Account account : StandInServer.ACCOUNTS.values()) {
            if (mobile.equals(account.mobile)) {
                return account;
            }
        }
        return null;
    }

    /** Binds name and ID card; the birth date in the card decides is_minor. */
    private static Object bindId(Exchange ex) {
        Account account = ex.account();
        String name = ex.param("name");
        String idCard = ex.param("id_card");
        LocalDate birth;
        try {
            birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            throw new ApiError(400, 4000139, "身份证号码格式错误");
        }
        if (name == null || name.isEmpty()) {
            throw new ApiError(400, 4000138, "请输入姓名");
        }
        int bound = 0;
        for (Account other : StandInServer.ACCOUNTS.values()) {
            if (other != account && idCard.equalsIgnoreCase(other.idCard)) {
                bound++;
            }
        }
        if (bound >= ID_CARD_LIMIT) {
            throw new ApiError(400, 4000140, "该身份证绑定的账号数量已达上限");
        }
        boolean minor = birth.plusYears(18).isAfter(LocalDate.now());
        account.realName = name;
        account.idCard = idCard;
        account.idStatus = "success";
        Map<String, Object> answer = map("is_minor", minor);
        answer.put("action", ex.param("action"));
        return answer;
    }

    /** Creates a sub-user in the list that LoginRoutes keeps (sub-users, sub-users:login). */
    private static Object createSubUser(Exchange ex) {
        Account account = ex.account();
        synchronized (LoginRoutes.class) {
            List<Map<String, Object>> subUsers = LoginRoutes.subUsers(account);
            if (subUsers.size() >= SUB_USER_LIMIT) {
                throw new ApiError(400, 4000301, "小号上限20个，请先回收小号");
            }
            String note = ex.param("note");
            Map<String, Object> subUser = map("sub_user_id", account.username + "-sub-" + (subUsers.size() + 1));
            subUser.put("name", note == null || note.isEmpty() ? "小号" + (subUsers.size() + 1) : note);
            subUser.put("status", "normal");
            subUser.put("metadata", "");
            // LoginRoutes.subUsers gives a copy: the new sub-user goes into the kept list
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> kept = (List<Map<String, Object>>) account.extra.get(LoginRoutes.SUB_USERS);
            kept.add(subUser);
            return subUser;
        }
    }

    /** A list kept in the account's extra state under this key (created empty). */
    @SuppressWarnings("unchecked")
    public static List<Object> list(Account account, String key) {
        return (List<Object>) account.extra.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }
}
