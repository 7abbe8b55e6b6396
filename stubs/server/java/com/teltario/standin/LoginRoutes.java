// Part of the stand-in for the SDK's back-end servers (see StandInServer): the login gates, logins, registers, tokens, logout.
package com.teltario.standin;

import static com.teltario.standin.StandInServer.route;

import com.teltario.standin.StandInServer.Account;
import com.teltario.standin.StandInServer.ApiError;
import com.teltario.standin.StandInServer.Exchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's login endpoints: the gates before the login screen (pre-download, login notice),
 * the password, SMS-code and register logins, the chain after them (black list, minor limit,
 * sub-users), renew and logout. Public state lets a test set what the server knows.
 */
public final class LoginRoutes {

    /** Black-listed account names, gids, IMEIs or Android ids, with the code the check answers. */
    public static final Map<String, Integer> BLACKLIST = new ConcurrentHashMap<>();
    /** Games in pre-download: game id → opening time (seconds). */
    public static final Map<String, Long> PRE_DOWNLOAD_OPENS = new ConcurrentHashMap<>();
    /** Games whose pre-download dialog may be skipped by a double tap on its title. */
    public static final Map<String, Boolean> PRE_DOWNLOAD_BACKDOOR = new ConcurrentHashMap<>();
    /** Login notices: game id → {content, button_content, emergency, ...}. */
    public static final Map<String, Map<String, Object>> NOTICES = new ConcurrentHashMap<>();
    /** The SMS codes the stand-in sent: mobile → code. */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    /** Service tokens of sent codes: token → mobile. */
    private static final Map<String, String> SERVICE_TOKENS = new ConcurrentHashMap<>();
    /** Refresh tokens the stand-in gave at login or renewal: token → account. */
    private static final Map<String, Account> ISSUED_REFRESH = new ConcurrentHashMap<>();
    /** Account extra key: seconds an access token issued at login lives (default two hours). */
    public static final String ACCESS_TTL = "access_ttl";
    /** Account extra key: the account's sub-users (list of maps in the SubUserInfo JSON shape). */
    public static final String SUB_USERS = "sub_users";
    /** Account extra key: the id of the sub-user that logged in last. */
    public static final String LAST_SUB_USER = "last_sub_user";
    /** Account extra key: the date a deleting account goes for good; its logins answer 4000488 until recalled. */
    public static final String DELETE_DATE = "delete_date";
    /** Account extra key: seconds of play (devices:record-play-time) a tourist may have (default one hour). */
    public static final String TOURIST_ALLOWANCE = "tourist_allowance";
    /** Tokens that recall a deletion: token → account. */
    private static final Map<String, Account> DELETE_TOKENS = new ConcurrentHashMap<>();

    private static int sNext;

    private LoginRoutes() {
    }

    static void register() {
        route("GET", "games/{game_id}/pre-download-check", ex -> {
            Map<String, Object> answer = new HashMap<>();
            answer.put("result", PRE_DOWNLOAD_BACKDOOR.getOrDefault(ex.path("game_id"), false));
            return answer;
        });
        route("GET", "games/{game_id}/pre-download", ex -> {
            Long opens = PRE_DOWNLOAD_OPENS.get(ex.path("game_id"));
            boolean on = opens != null && opens > System.currentTimeMillis() / 1000;
            Map<String, Object> answer = new HashMap<>();
            answer.put("status", on ? "on" : "off");
            answer.put("online_time", opens == null ? 0 : opens);
            return answer;
        });
        route("GET", "login-announces", ex -> {
            Map<String, Object> notice = NOTICES.get(String.valueOf(ex.param("game_id")));
            return notice == null ? new HashMap<String, Object>() : notice;
        });

        route("POST", "users:login", ex -> {
            String name = required(ex, "username", "请输入账号");
            Account account = findAccount(name);
            if (account == null) {
                throw new ApiError(400, 4000394, "该账号不存在");
            }
            if (!account.password.equals(ex.param("password"))) {
                throw new ApiError(400, 4000458, "账号或密码错误");
            }
            if (account.extra.containsKey(DELETE_DATE)) {
                String token = "delete-" + nextId();
                DELETE_TOKENS.put(token, account);
                throw new ApiError(400, 4000488, "账号注销中").with("token", token).with("delete_date", account.extra.get(DELETE_DATE));
            }
            return loginAnswer(account, "login", "username", true);
        });
        route("POST", "users/cancel-delete", ex -> {
            Account account = DELETE_TOKENS.remove(String.valueOf(ex.param("token")));
            if (account == null) {
                throw new ApiError(400, 4000400, "注销凭证无效");
            }
            account.extra.remove(DELETE_DATE);
            return new HashMap<String, Object>();
        });
        route("POST", "users:login-use-mobile-code", ex -> {
            String mobile = required(ex, "mobile", "请输入手机号");
            if (!mobile.matches("1\\d{10}")) {
                throw new ApiError(400, 4000011, "手机号格式错误");
            }
            if ("1".equals(ex.param("step"))) {
                // No SMS goes out here. The code is six digits taken from the mobile number's
                // hash, so the same number always gets the same code, and a test can read it from
                // SMS_CODES or work it out.
                String code = String.format("%06d", (mobile.hashCode() & 0x7fffffff) % 1000000);
                String serviceToken = "sms-" + nextId();
                SMS_CODES.put(mobile, code);
                SERVICE_TOKENS.put(serviceToken, mobile);
                Map<String, Object> answer = new HashMap<>();
                answer.put("service_token", serviceToken);
                return answer;
            }
            String code = ex.param("code");
            if (!mobile.equals(SERVICE_TOKENS.get(String.valueOf(ex.param("service_token"))))
                    || code == null || !code.equals(SMS_CODES.get(mobile))) {
                throw new ApiError(400, 4000013, "验证码错误");
            }
            SMS_CODES.remove(mobile);
            Account account = findAccount(mobile);
            String action = "login";
            if (account == null) {
                account = StandInServer.addAccount("m" + mobile, "");
                account.mobile = mobile;
                action = "register";
            }
            return loginAnswer(account, action, "mobile", true);
        });
        route("POST", "users:register", ex -> {
            String name = required(ex, "username", "账号不能为空");
            String password = required(ex, "password", "密码不能为空");
            if (!name.matches("[0-9a-zA-Z]{6,18}")) {
                throw new ApiError(400, 4000390, "账号需为6-18位字母或数字");
            }
            if (password.length() < 6) {
                throw new ApiError(400, 4000391, "密码至少6位");
            }
            if (findAccount(name) != null) {
                throw new ApiError(400, 4000393, "该账号已存在");
            }
            return loginAnswer(StandInServer.addAccount(name, password), "register", "username", true);
        });
        route("POST", "users:register-one-key", ex -> {
            String name;
            do {
                name = "tk" + (100000 + nextId() * 7919 % 900000);
            } while (findAccount(name) != null);
            // The one-key password comes from the generated name's hash rather than from a random
            // source, so the same name always gets the same password.
            String password = Integer.toString(100000 + (name.hashCode() & 0x7fffffff) % 900000);
            Map<String, Object> answer = loginAnswer(StandInServer.addAccount(name, password), "register", "username", true);
            answer.put("username", name);
            answer.put("password", password);
            return answer;
        });
        route("POST", "active-register", ex -> {
            tokenAccount(ex).extra.put("active_registered", true);
            return new HashMap<String, Object>();
        });
        route("POST", "users:renew", ex -> {
            String refresh = String.valueOf(ex.param("refresh_token"));
            Account account = StandInServer.TOKENS.get(refresh);
            if (account == null || !refresh.equals(account.refreshToken)) {
                Account issuedTo = ISSUED_REFRESH.get(refresh);
                // a running session (keep_alive) whose tokens a later login replaced: logged in elsewhere
                if ("keep_alive".equals(ex.param("action")) && issuedTo != null && issuedTo.refreshToken != null) {
                    throw new ApiError(401, 4010004, "您的账号已在另一台设备登录");
                }
                throw new ApiError(401, 4010006, "登录已过期，请重新登录");
            }
            return loginAnswer(account, String.valueOf(ex.param("action")), "username", false);
        });
        route("POST", "users:logout", ex -> {
            Account account = tokenAccount(ex);
            StandInServer.TOKENS.remove(account.accessToken);
            StandInServer.TOKENS.remove(account.refreshToken);
            account.accessToken = null;
            account.refreshToken = null;
            return new HashMap<String, Object>();
        });

        route("POST", "blacklists:check", ex -> {
            Account account = tokenAccount(ex);
            for (String key : new String[]{account.username, ex.param("gid"), ex.param("imei"), ex.param("android_id")}) {
                Integer code = key == null ? null : BLACKLIST.get(key);
                if (code != null) {
                    throw new ApiError(403, code, "账号或设备已被封禁");
                }
            }
            return new HashMap<String, Object>();
        });
        route("GET", "minor-protect-login-limit", ex -> {
            Account account = tokenAccount(ex);
            Map<String, Object> answer = new HashMap<>();
            int age = age(account.idCard);
            if (account.idCard.isEmpty() && Boolean.TRUE.equals(account.extra.get("tourist_mode"))) {
                int played = 0;
                for (Object seconds : (List<?>) account.extra.getOrDefault("play_time_records", new ArrayList<>())) {
                    played += (Integer) seconds;
                }
                boolean canLogin = played < (Integer) account.extra.getOrDefault(TOURIST_ALLOWANCE, 3600);
                answer.put("can_login", canLogin);
                answer.put("reason", "tourist_mode");
                if (!canLogin) {
                    Map<String, Object> dialog = new HashMap<>();
                    dialog.put("title", "游客试玩结束");
                    dialog.put("content", "游客账号的试玩时长已用完，完成实名认证后可继续游戏。");
                    answer.put("dialog", dialog);
                }
            } else if (age >= 0 && age < 18 && !Boolean.TRUE.equals(account.extra.get("minor_may_play"))) {
                Map<String, Object> dialog = new HashMap<>();
                dialog.put("title", "未成年保护");
                dialog.put("content", "根据国家规定，未成年人仅可在规定时间内进入游戏。");
                dialog.put("enforce", true);
                answer.put("can_login", false);
                answer.put("reason", "minor_limit");
                answer.put("dialog", dialog);
            } else {
                answer.put("can_login", true);
                answer.put("reason", "");
            }
            return answer;
        });
        route("GET", "sub-users", ex -> {
            Account account = tokenAccount(ex);
            List<Map<String, Object>> subUsers = subUsers(account);
            Map<String, Object> last = null;
            for (Map<String, Object> subUser : subUsers) {
                if (subUser.get("sub_user_id").equals(account.extra.get(LAST_SUB_USER))) {
                    last = subUser;
                }
            }
            Map<String, Object> settings = new HashMap<>();
            settings.put("startup_status", "normal");
            settings.put("cancel_auto_login", Boolean.TRUE.equals(account.extra.get("cancel_auto_login")));
            settings.put("last_sub_user", last != null ? last : subUsers.get(0));
            Map<String, Object> answer = new HashMap<>();
            answer.put("sub_users", subUsers);
            answer.put("sub_user_settings", settings);
            return answer;
        });
        route("POST", "sub-users:login", ex -> {
            Account account = tokenAccount(ex);
            String id = String.valueOf(ex.param("sub_user_id"));
            for (Map<String, Object> subUser : subUsers(account)) {
                if (id.equals(subUser.get("sub_user_id"))) {
                    if (!"normal".equals(subUser.get("status"))) {
                        throw new ApiError(400, 4000447, "该小号被冻结中，无法登录");
                    }
                    account.extra.put(LAST_SUB_USER, id);
                    return subUser;
                }
            }
            throw new ApiError(400, 4000440, "小号不存在");
        });
    }

    /** The account's sub-users (shared with Login2Routes); an account that has none gets its first one. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> subUsers(Account account) {
        List<Map<String, Object>> subUsers = (List<Map<String, Object>>) account.extra.computeIfAbsent(SUB_USERS,
                k -> Collections.synchronizedList(new ArrayList<>()));
        synchronized (subUsers) {
            if (subUsers.isEmpty()) {
                Map<String, Object> subUser = new HashMap<>();
                subUser.put("sub_user_id", account.username + "-sub-1");
                subUser.put("name", "小号1");
                subUser.put("status", "normal");
                subUser.put("metadata", "");
                subUsers.add(subUser);
            }
            return new ArrayList<>(subUsers);
        }
    }

    /** New tokens and the Login shape: {token:{access,refresh}, user, action, login_method}. */
    private static Map<String, Object> loginAnswer(Account account, String action, String method, boolean atLogin) {
        StandInServer.issueTokens(account);
        ISSUED_REFRESH.put(account.refreshToken, account);
        long now = System.currentTimeMillis() / 1000;
        Object ttl = account.extra.get(ACCESS_TTL);
        long accessTtl = atLogin && ttl instanceof Number ? ((Number) ttl).longValue() : 7200;
        Map<String, Object> token = new HashMap<>();
        token.put("access", tokenValue(account.accessToken, now + accessTtl));
        token.put("refresh", tokenValue(account.refreshToken, now + 30 * 24 * 3600));
        Map<String, Object> user = new HashMap<>();
        user.put("username", account.username);
        user.put("mobile", account.mobile);
        user.put("icon", account.icon);
        user.put("nickname", account.nickname);
        user.put("qq", account.qq);
        user.put("first_login", atLogin && account.extra.putIfAbsent("logged_in", true) == null);
        Map<String, Object> answer = new HashMap<>();
        answer.put("token", token);
        answer.put("user", user);
        answer.put("action", action);
        answer.put("login_method", method);
        return answer;
    }

    private static Map<String, Object> tokenValue(String value, long expire) {
        Map<String, Object> token = new HashMap<>();
        token.put("value", value);
        token.put("expire", expire);
        return token;
    }

    /** The account of the TOKEN header; a stale or unknown token is 401 4010006 (renew, then retry). */
    private static Account tokenAccount(Exchange ex) {
        String token = ex.header("TOKEN");
        Account account = token == null ? null : StandInServer.TOKENS.get(token);
        // Only the token map and the account's current access token are checked. The expire time
        // handed out in loginAnswer is never compared with the clock, so a token stays good here
        // until logout or a later login replaces it.
        if (account == null || !token.equals(account.accessToken)) {
            throw new ApiError(401, 4010006, "登录已过期，请重新登录");
        }
        return account;
    }

    private static Account findAccount(String name) {
        Account account = StandInServer.ACCOUNTS.get(name);
        if (account == null && name.matches("1\\d{10}")) {
            for (Account each : StandInServer.ACCOUNTS.values()) {
                if (name.equals(each.mobile)) {
                    return each;
                }
            }
        }
        return account;
    }

    private static String required(Exchange ex, String name, String message) {
        String value = ex.param(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, 4000001, message);
        }
        return value;
    }

    /** Age from an 18-digit ID card number (birth date at 6..14), or -1 when there is none. */
    private static int age(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return -1;
        }
        java.time.LocalDate birth = java.time.LocalDate.parse(idCard.substring(6, 14),
                java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        return java.time.Period.between(birth, java.time.LocalDate.now()).getYears();
    }

    private static synchronized int nextId() {
        return ++sNext;
    }
}
