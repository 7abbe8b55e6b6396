/*
 * Stand-in for the SDK's back-end servers (a game's server is not rebuilt here). One HTTPS server on
 * 127.0.0.1:443 answers every host the SDK names (stubs/hosts maps them here; the build makes its
 * certificate and trust store). It keeps its state in memory and answers from the request, in the
 * JSON shapes of the SDK's data classes; responses to the signed host are signed as the zhiqusdk
 * stand-in checks them. Each area registers its endpoints in a *Routes class of this package.
 */
package com.teltario.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** The host whose requests and responses are signed (see OkHttpInterceptor). */
    static final String SIGNED_HOST = "api.service.example";
    static final Gson GSON = new Gson();

    private static final List<Route> ROUTES = new ArrayList<>();
    /** Every request the server has answered, "METHOD host/path?query", for tests that follow a job. */
    public static final List<String> REQUESTS = new ArrayList<>();
    private static HttpsServer sServer;

    public interface Handler {
        Object handle(Exchange exchange);
    }

    /** An error answer: the HTTP status and the body {"code","msg","desc"} that ErrorEntity reads. */
    public static class ApiError extends RuntimeException {
        final int status;
        final int code;

        /** Further fields of the error body (a deleting account's token and date, say). */
        final Map<String, Object> extra = new LinkedHashMap<>();

        public ApiError(int status, int code, String desc) {
            super(desc);
            this.status = status;
            this.code = code;
        }

        public ApiError with(String name, Object value) {
            extra.put(name, value);
            return this;
        }
    }

    /** A user account of the stand-in; tokens map back to it. */
    public static class Account {
        public String username;
        public String password;
        public String mobile = "";
        public String nickname = "";
        public String icon = "";
        public String qq = "";
        public String realName = "";
        public String idCard = "";
        public String idStatus = ""; // "success" once an ID card is bound, or "processing"
        public String accessToken;
        public String refreshToken;
        public final Map<String, Object> extra = new ConcurrentHashMap<>();
    }

    public static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    public static final Map<String, Account> TOKENS = new ConcurrentHashMap<>();
    private static int sNextToken;

    public static synchronized Account addAccount(String username, String password) {
        Account account = new Account();
        account.username = username;
        account.password = password;
        ACCOUNTS.put(username, account);
        return account;
    }

    /** Gives the account a new access and refresh token; old ones stop working. */
    public static synchronized void issueTokens(Account account) {
        if (account.accessToken != null) {
            TOKENS.remove(account.accessToken);
            TOKENS.remove(account.refreshToken);
        }
        account.accessToken = "access-" + (++sNextToken) + "-" + account.username;
        account.refreshToken = "refresh-" + sNextToken + "-" + account.username;
        TOKENS.put(account.accessToken, account);
        TOKENS.put(account.refreshToken, account);
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(path);
            StringBuffer regex = new StringBuffer();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            pattern = Pattern.compile(regex.toString());
        }
    }

    /**
     * Registers an endpoint by its path below the version segment ("users:login",
     * "games/{game_id}/pre-download"), as ApiService names it without "./".
     */
    public static synchronized void route(String method, String path, Handler handler) {
        ROUTES.add(new Route(method, path.startsWith("./") ? path.substring(2) : path, handler));
    }

    /** Starts the one server of this JVM (and class loader); later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        InitRoutes.register();
        PanelRoutes.register();
        DeviceRoutes.register();
        PayRoutes.register();
        WelfareRoutes.register();
        Login2Routes.register();
        LoginRoutes.register();
        UserCentreRoutes.register();
        char[] password = System.getProperty("standin.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        sServer = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 443), 50);
        sServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        sServer.setExecutor(Executors.newCachedThreadPool());
        sServer.createContext("/", StandInServer::serve);
        sServer.start();
    }

    private static void serve(HttpExchange http) throws IOException {
        Exchange exchange = new Exchange(http);
        String host = exchange.host();
        synchronized (StandInServer.class) {
            REQUESTS.add(http.getRequestMethod() + " " + host + http.getRequestURI());
        }
        int status = 200;
        String body;
        String auth = http.getRequestHeaders().getFirst("Authorization");
        boolean signed = SIGNED_HOST.equals(host) && auth != null && auth.split(" ").length == 2;
        DeviceRoutes.readMeta(exchange);
        try {
            if (signed && !DeviceRoutes.isRequestSigned(exchange, auth.split(" ")[1])) {
                System.out.println("[stand-in] bad request signature for " + http.getRequestMethod() + " " + host + http.getRequestURI());
                throw new ApiError(400, 4000001, "签名错误");
            }
            Object answer = dispatch(exchange);
            body = answer == null ? "{}" : answer instanceof String ? (String) answer : GSON.toJson(answer);
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("msg", e.getMessage());
            error.addProperty("desc", e.getMessage());
            for (Map.Entry<String, Object> field : e.extra.entrySet()) {
                error.add(field.getKey(), GSON.toJsonTree(field.getValue()));
            }
            body = error.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = "{\"msg\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        http.getResponseHeaders().set("Content-Type", "application/json");
        http.getResponseHeaders().putAll(exchange.responseHeaders);
        if (signed) {
            http.getResponseHeaders().set("Authorization", "SIGNATURE-V2 " + sha256(body + "#" + auth.split(" ")[1]));
            if (DeviceRoutes.TAMPERED.contains(exchange.pathBelowVersion())) {
                // 签名之后被中途改动的响应体（由测试指定）
                bytes = (body + " ").getBytes(StandardCharsets.UTF_8);
            }
        }
        // a HEAD answer carries only headers
        boolean head = "HEAD".equals(http.getRequestMethod());
        http.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = http.getResponseBody()) {
            if (!head) {
                out.write(bytes);
            }
        }
    }

    private static Object dispatch(Exchange exchange) {
        String rest = exchange.pathBelowVersion();
        List<Route> routes;
        synchronized (StandInServer.class) {
            routes = new ArrayList<>(ROUTES);
        }
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(rest);
            if (route.method.equals(exchange.http.getRequestMethod()) && m.matches()) {
                for (int i = 0; i < route.names.size(); i++) {
                    exchange.pathParams.put(route.names.get(i), m.group(i + 1));
                }
                return route.handler.handle(exchange);
            }
        }
        System.out.println("[stand-in] no answer for " + exchange.http.getRequestMethod() + " " + exchange.host() + "/" + rest);
        throw new ApiError(404, 404, "no stand-in for " + exchange.http.getRequestMethod() + " " + rest);
    }

    /** Lower-case hex SHA-256 of the UTF-8 bytes, as the zhiqusdk stand-in computes it. */
    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: its query, form or JSON parameters, path parameters and the caller's account. */
    public static class Exchange {
        final HttpExchange http;
        final String body;
        public final Map<String, String> pathParams = new HashMap<>();
        final Map<String, List<String>> responseHeaders = new HashMap<>();
        private final Map<String, String> params = new HashMap<>();
        private JsonObject json;

        Exchange(HttpExchange http) throws IOException {
            this.http = http;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try (InputStream in = http.getRequestBody()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            readPairs(http.getRequestURI().getRawQuery());
            String type = http.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                readPairs(body);
            } else if (body.startsWith("{")) {
                json = new JsonParser().parse(body).getAsJsonObject();
            }
        }

        private void readPairs(String text) throws IOException {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String host() {
            String host = http.getRequestHeaders().getFirst("Host");
            return host == null ? "" : host.replaceFirst(":\\d+$", "");
        }

        public String header(String name) {
            return http.getRequestHeaders().getFirst(name);
        }

        public void setHeader(String name, String value) {
            List<String> values = new ArrayList<>();
            values.add(value);
            responseHeaders.put(name, values);
        }

        public String body() {
            return body;
        }

        public JsonObject json() {
            return json == null ? new JsonObject() : json;
        }

        /** A query, form or JSON body parameter; null when absent. */
        public String param(String name) {
            if (params.containsKey(name)) {
                return params.get(name);
            }
            JsonElement value = json == null ? null : json.get(name);
            return value == null || value.isJsonNull() ? null
                    : value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }

        /** The path below the first segment, the API version (v4d5, v5d3, v4d1). */
        public String pathBelowVersion() {
            String path = http.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            return slash < 0 ? "" : path.substring(slash + 1);
        }

        public String path(String name) {
            return pathParams.get(name);
        }

        /** The account of the TOKEN header; 401 when there is none or it is unknown. */
        public Account account() {
            String token = header("TOKEN");
            Account account = token == null ? null : TOKENS.get(token);
            if (account == null) {
                throw new ApiError(401, 4010006, "登录已失效，请重新登录");
            }
            return account;
        }
    }

    private StandInServer() {
    }
}
