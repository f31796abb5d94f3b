/*
 * Stand-in for the shop's backend, for this app's tests and for the start command. The real
 * HTTP API is not available, so this small server answers the calls the app makes (see the
 * callers under src/main/java): the auth, member centre, CMS and index APIs on
 * 127.0.0.1:80 (http) and 127.0.0.1:443 (https), whatever the Host, plus Baidu's /geocoder.
 * State (users, tokens, captchas, SMS codes, favourites, uploads) lives in memory; the shop's
 * content (banners, news, goods, exhibitions, places) comes from shop.json beside this class.
 * SMS codes are "sent" by printing them. The JVM reaches it through -Djdk.net.hosts.file=stubs/hosts;
 * the TLS key is the PKCS12 file named by javax.net.ssl.trustStore (alias "backend").
 */
package com.evlador.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ShopBackend {

    /*
     * The state is kept in JDK maps stored in the system properties, so every class loader that
     * loads this class (each Robolectric sandbox has its own) sees the one state of the instance
     * that serves the ports.
     */
    @SuppressWarnings("unchecked")
    private static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("com.evlador.backend.state", k -> new ConcurrentHashMap<String, Object>());

    /** Captcha code (4 digits) per captcha sessionId. */
    public static final Map<String, String> captchas = part("captchas");
    /** Last SMS code (6 digits) sent to each phone; removed once used. */
    public static final Map<String, String> smsCodes = part("smsCodes");
    /**
     * Users by phone. Each user is a map with the keys userId, phone, password (MD5 hex,
     * lowercase), userNick, email, gender ("0", "1", "2"), avatar, realName, idNumber,
     * idCardFront, idCardBack, realState ("0", "5"), openId; "" when unset.
     */
    public static final Map<String, Map<String, String>> users = part("users");

    private static final Map<String, String> tokens = part("tokens");               // token -> phone
    private static final Map<String, Set<String>> favourites = part("favourites");  // phone -> article ids
    private static final Map<String, byte[]> uploads = part("uploads");             // name -> bytes

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static ShopBackend instance;

    private final JSONObject shop;
    private boolean serving;

    @SuppressWarnings("unchecked")
    private static <T> T part(String name) {
        return (T) STATE.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    private ShopBackend(JSONObject shop) {
        this.shop = shop;
    }

    /**
     * Starts the server once per class loader and returns it. When the ports are already served
     * by an instance from another class loader, that one keeps serving (the state is shared).
     */
    public static synchronized ShopBackend start() {
        if (instance != null) {
            return instance;
        }
        ShopBackend backend = new ShopBackend(readShop());
        try {
            backend.bind();
        } catch (BindException e) {
            if (!STATE.containsKey("server")) {
                throw new UncheckedIOException("端口 80/443 已被其他程序占用", e);
            }
            System.out.println("ShopBackend: 端口已由 " + STATE.get("server") + " 提供服务，沿用它");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("无法启动 ShopBackend: " + e, e);
        }
        instance = backend;
        return backend;
    }

    /** Whether this instance is the one bound to the ports. */
    public boolean serving() {
        return serving;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("ShopBackend: 正在 127.0.0.1:80 (http) 与 127.0.0.1:443 (https) 上提供服务");
        Thread.currentThread().join();
    }

    private void bind() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "shop-backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        serving = true;
        STATE.put("server", "ShopBackend@" + Integer.toHexString(System.identityHashCode(this)));
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            throw new IllegalStateException("缺少系统属性 javax.net.ssl.trustStore（backend 的 PKCS12 密钥库）");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        // The JDK's own provider, whatever providers a test environment (e.g. Conscrypt) put first.
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static JSONObject readShop() {
        try (InputStream in = ShopBackend.class.getResourceAsStream("shop.json")) {
            if (in == null) {
                throw new IllegalStateException("类路径上找不到 com/evlador/backend/shop.json");
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("shop.json 格式错误: " + e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- dispatch

    /** One parsed request: form fields (query and body), uploaded files, and the base URL. */
    private static final class Request {
        final HttpExchange exchange;
        final String path;
        final String base;
        final Map<String, String> form = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.base = (exchange instanceof HttpsExchange ? "https" : "http") + "://"
                    + (host == null || host.isEmpty() ? "localhost" : host);
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        String get(String name) {
            String value = form.get(name);
            return value == null ? "" : value.trim();
        }

        String token() {
            String token = exchange.getRequestHeaders().getFirst("X-Crane-Token");
            return token == null ? "" : token.trim();
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String type) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!b.find()) {
                return;
            }
            byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            Pattern namePattern = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
            Pattern filePattern = Pattern.compile("filename=\"([^\"]*)\"");
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int next = indexOf(body, delimiter, start);
                int headStop = indexOf(body, headEnd, start);
                if (next < 0 || headStop < 0 || headStop > next) {
                    break;
                }
                String head = new String(body, start, headStop - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headStop + 4, Math.max(headStop + 4, next - 2));
                Matcher name = namePattern.matcher(head);
                if (name.find()) {
                    Matcher file = filePattern.matcher(head);
                    if (file.find()) {
                        fileNames.put(name.group(1), file.group(1));
                        files.put(name.group(1), content);
                    } else {
                        form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                at = next;
            }
        }

        private static int indexOf(byte[] data, byte[] sought, int from) {
            outer:
            for (int i = from; i <= data.length - sought.length; i++) {
                for (int j = 0; j < sought.length; j++) {
                    if (data[i + j] != sought[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange);
            String path = r.path;
            if (path.startsWith("/api/")) {
                JSONObject answer = api(r);
                if (answer == null) {
                    notFound(exchange, path);
                } else {
                    send(exchange, 200, "application/json;charset=utf-8", answer.toString());
                }
            } else if (path.equals("/geocoder")) {
                send(exchange, 200, "application/json;charset=utf-8", geocoder(r).toString());
            } else if (path.startsWith("/captcha/") && path.endsWith(".png")) {
                String code = captchas.get(path.substring("/captcha/".length(), path.length() - 4));
                if (code == null) {
                    notFound(exchange, path);
                } else {
                    send(exchange, 200, "image/png", captchaPng(code));
                }
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                String colour = shop.getJSONObject("images")
                        .optString(path.substring("/images/".length(), path.length() - 4), null);
                if (colour == null) {
                    notFound(exchange, path);
                } else {
                    send(exchange, 200, "image/png", solidPng(Integer.parseInt(colour.substring(1), 16)));
                }
            } else if (path.startsWith("/uploads/")) {
                String name = path.substring("/uploads/".length());
                byte[] data = uploads.get(name);
                String type = URLConnection.guessContentTypeFromName(name);
                if (data == null) {
                    notFound(exchange, path);
                } else {
                    send(exchange, 200, type == null ? "application/octet-stream" : type, data);
                }
            } else {
                notFound(exchange, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain;charset=utf-8", "服务器内部错误: " + e);
        } finally {
            exchange.close();
        }
    }

    private static void notFound(HttpExchange exchange, String path) throws IOException, JSONException {
        send(exchange, 404, "application/json;charset=utf-8", answer(404, "接口不存在: " + path).toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private JSONObject api(Request r) throws Exception {
        if (r.path.startsWith("/api/center/") && user(r) == null) {
            return answer(2, NOT_LOGGED_IN);
        }
        switch (r.path) {
            case "/api/auth/captcha": return captcha(r);
            case "/api/auth/smsCode": return smsCode(r);
            case "/api/auth/regedit": return register(r);
            case "/api/auth/login": return login(r);
            case "/api/auth/logout": return logout(r);
            case "/api/auth/findPassword": return findPassword(r);
            case "/api/auth/wxRegedit": return wxRegister(r);
            case "/api/center/member": return member(r);
            case "/api/center/setting/nickname": return nickname(r);
            case "/api/center/setting/password": return password(r);
            case "/api/center/setting/email": return email(r);
            case "/api/center/setting/gender": return gender(r);
            case "/api/center/setting/photo": return photo(r);
            case "/api/center/setting/idPhoto": return idPhoto(r);
            case "/api/center/setting/getReal": return getReal(r);
            case "/api/center/setting/saveReal": return saveReal(r);
            case "/api/cms/detail": return articleDetail(r);
            case "/api/cms/favorites": return toggleFavourite(r);
            case "/api/index": return homeIndex(r);
            case "/api/shop/index": return shopIndex(r);
            default: return null;
        }
    }

    private static JSONObject answer(int ret, String msg) throws JSONException {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    private static final String NOT_LOGGED_IN = "请先登录";

    // ---------------------------------------------------------------- auth

    private JSONObject captcha(Request r) throws JSONException {
        String sessionId = randomHex(16);
        String code = randomDigits(4);
        captchas.put(sessionId, code);
        return answer(0, "获取成功").put("data", new JSONObject()
                .put("checkCode", r.base + "/captcha/" + sessionId + ".png")
                .put("sessionId", sessionId));
    }

    private JSONObject smsCode(Request r) throws JSONException {
        String phone = r.get("m");
        if (!PHONE.matcher(phone).matches()) {
            return answer(1, "手机号格式不正确");
        }
        String expected = captchas.get(r.get("s"));
        if (expected == null) {
            return answer(1, "图形验证码已失效，请刷新");
        }
        if (!expected.equalsIgnoreCase(r.get("c"))) {
            return answer(1, "图形验证码错误");
        }
        String code = randomDigits(6);
        smsCodes.put(phone, code);
        System.out.println("【短信】发送至 " + phone + " 的验证码：" + code);
        return answer(0, "短信验证码已发送");
    }

    /** Checks and uses up the SMS code of the phone; returns an error answer, or null when right. */
    private static JSONObject useSmsCode(String phone, String code) throws JSONException {
        if (!PHONE.matcher(phone).matches()) {
            return answer(1, "手机号格式不正确");
        }
        String expected = smsCodes.get(phone);
        if (expected == null || !expected.equals(code)) {
            return answer(1, "短信验证码错误");
        }
        smsCodes.remove(phone);
        return null;
    }

    private JSONObject register(Request r) throws Exception {
        String phone = r.get("m");
        String password = r.form.getOrDefault("p", "");
        if (password.isEmpty()) {
            return answer(1, "请输入密码");
        }
        if (users.containsKey(phone)) {
            return answer(1, "该手机号已注册");
        }
        JSONObject error = useSmsCode(phone, r.get("s"));
        if (error != null) {
            return error;
        }
        Map<String, String> user = newUser(phone);
        user.put("password", md5(password));
        return answer(0, "注册成功");
    }

    private JSONObject login(Request r) throws JSONException {
        Map<String, String> user = users.get(r.get("u"));
        if (user == null) {
            return answer(1, "该手机号未注册");
        }
        if (user.get("password").isEmpty() || !user.get("password").equalsIgnoreCase(r.get("p"))) {
            return answer(1, "账号或密码错误");
        }
        return answer(0, "登录成功").put("token", newToken(user));
    }

    private JSONObject logout(Request r) throws JSONException {
        if (tokens.remove(r.token()) == null) {
            return answer(2, "登录已失效");
        }
        return answer(0, "已退出登录");
    }

    private JSONObject findPassword(Request r) throws JSONException {
        String phone = r.get("m");
        String password = r.get("n");
        if (!users.containsKey(phone)) {
            return answer(1, "该手机号未注册");
        }
        if (password.isEmpty()) {
            return answer(1, "请输入新密码");
        }
        JSONObject error = useSmsCode(phone, r.get("c"));
        if (error != null) {
            return error;
        }
        users.get(phone).put("password", password.toLowerCase());
        return answer(0, "密码重置成功");
    }

    private JSONObject wxRegister(Request r) throws JSONException {
        String phone = r.get("phone");
        String openId = r.get("openId");
        if (openId.isEmpty()) {
            return answer(1, "缺少微信授权信息");
        }
        JSONObject error = useSmsCode(phone, r.get("check"));
        if (error != null) {
            return error;
        }
        Map<String, String> user = users.containsKey(phone) ? users.get(phone) : newUser(phone);
        user.put("openId", openId);
        return answer(0, "绑定成功").put("token", newToken(user));
    }

    private static Map<String, String> newUser(String phone) {
        synchronized (users) {
            Map<String, String> user = new ConcurrentHashMap<>();
            user.put("userId", String.valueOf(10001 + users.size()));
            user.put("phone", phone);
            user.put("password", "");
            user.put("userNick", "用户" + phone.substring(phone.length() - 4));
            for (String key : new String[] {"email", "avatar", "realName", "idNumber",
                    "idCardFront", "idCardBack", "openId"}) {
                user.put(key, "");
            }
            user.put("gender", "0");
            user.put("realState", "0");
            users.put(phone, user);
            return user;
        }
    }

    private static String newToken(Map<String, String> user) {
        String token = randomHex(32);
        tokens.put(token, user.get("phone"));
        return token;
    }

    /** The user of the request's token, or null. */
    private static Map<String, String> user(Request r) {
        String phone = tokens.get(r.token());
        return phone == null ? null : users.get(phone);
    }

    // ---------------------------------------------------------------- member centre

    private JSONObject member(Request r) throws JSONException {
        Map<String, String> user = user(r);
        return answer(0, "获取成功").put("data", new JSONObject()
                .put("userId", user.get("userId"))
                .put("avatar", user.get("avatar"))
                .put("userName", user.get("phone"))
                .put("phone", user.get("phone"))
                .put("userNick", user.get("userNick"))
                .put("email", user.get("email"))
                .put("gender", Integer.parseInt(user.get("gender")))
                .put("realState", Integer.parseInt(user.get("realState"))));
    }

    private JSONObject nickname(Request r) throws JSONException {
        Map<String, String> user = user(r);
        String nick = r.get("n");
        if (nick.isEmpty()) {
            return answer(1, "昵称不能为空");
        }
        user.put("userNick", nick);
        return answer(0, "昵称修改成功");
    }

    private JSONObject password(Request r) throws JSONException {
        Map<String, String> user = user(r);
        if (!user.get("password").equalsIgnoreCase(r.get("op"))) {
            return answer(1, "原密码错误");
        }
        if (r.get("np").isEmpty()) {
            return answer(1, "请输入新密码");
        }
        user.put("password", r.get("np").toLowerCase());
        return answer(0, "密码修改成功");
    }

    private JSONObject email(Request r) throws JSONException {
        Map<String, String> user = user(r);
        String email = r.get("e");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return answer(1, "邮箱格式不正确");
        }
        user.put("email", email);
        return answer(0, "邮箱绑定成功");
    }

    private JSONObject gender(Request r) throws JSONException {
        Map<String, String> user = user(r);
        String gender = r.get("g");
        if (!gender.equals("1") && !gender.equals("2")) {
            return answer(1, "性别参数错误");
        }
        user.put("gender", gender);
        return answer(0, "性别修改成功");
    }

    /** Stores the "file" part and returns its URL on this server, or null when there is none. */
    private static String storeUpload(Request r) {
        byte[] data = r.files.get("file");
        if (data == null || data.length == 0) {
            return null;
        }
        String original = r.fileNames.get("file");
        int dot = original.lastIndexOf('.');
        String extension = dot < 0 ? "" : original.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        String name = randomHex(16) + extension;
        uploads.put(name, data);
        return r.base + "/uploads/" + name;
    }

    private JSONObject photo(Request r) throws JSONException {
        Map<String, String> user = user(r);
        String url = storeUpload(r);
        if (url == null) {
            return answer(1, "请选择图片");
        }
        user.put("avatar", url);
        return answer(0, "头像上传成功");
    }

    private JSONObject idPhoto(Request r) throws JSONException {
        Map<String, String> user = user(r);
        String side = r.get("f");
        if (!side.equals("0") && !side.equals("1")) {
            return answer(1, "证件照参数错误");
        }
        String url = storeUpload(r);
        if (url == null) {
            return answer(1, "请选择图片");
        }
        user.put(side.equals("0") ? "idCardFront" : "idCardBack", url);
        return answer(0, "证件照上传成功");
    }

    private JSONObject getReal(Request r) throws JSONException {
        Map<String, String> user = user(r);
        JSONObject data = new JSONObject()
                .put("idCardFront", user.get("idCardFront"))
                .put("idCardBack", user.get("idCardBack"));
        if (!user.get("realName").isEmpty()) {
            data.put("realName", user.get("realName")).put("idNumber", user.get("idNumber"));
        }
        return answer(0, "获取成功").put("data", data);
    }

    private JSONObject saveReal(Request r) throws JSONException {
        Map<String, String> user = user(r);
        if (r.get("n").isEmpty() || r.get("id").isEmpty()) {
            return answer(1, "请填写姓名和身份证号");
        }
        user.put("realName", r.get("n"));
        user.put("idNumber", r.get("id"));
        user.put("realState", "5");
        return answer(0, "实名信息已提交，等待审核");
    }

    // ---------------------------------------------------------------- content

    private JSONObject article(String id) throws JSONException {
        JSONArray articles = shop.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            if (articles.getJSONObject(i).getString("id").equals(id)) {
                return articles.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject articleDetail(Request r) throws JSONException {
        JSONObject article = article(r.get("id"));
        if (article == null) {
            return answer(1, "文章不存在");
        }
        Map<String, String> user = user(r);
        boolean collect = user != null && favourites.getOrDefault(user.get("phone"), Set.of()).contains(r.get("id"));
        return answer(0, "获取成功").put("data", new JSONObject()
                .put("collect", collect)
                .put("article", new JSONObject()
                        .put("title", article.getString("title"))
                        .put("source", article.getString("source"))
                        .put("updateDate", article.getString("updateDate"))
                        .put("content", article.getString("content"))));
    }

    private JSONObject toggleFavourite(Request r) throws JSONException {
        Map<String, String> user = user(r);
        if (user == null) {
            return answer(2, NOT_LOGGED_IN);
        }
        String id = r.get("id");
        if (article(id) == null) {
            return answer(1, "文章不存在");
        }
        Set<String> mine = favourites.computeIfAbsent(user.get("phone"), k -> ConcurrentHashMap.newKeySet());
        if (mine.remove(id)) {
            return answer(0, "已取消收藏");
        }
        mine.add(id);
        return answer(0, "收藏成功");
    }

    private JSONArray banners(Request r, String key) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray banners = shop.getJSONArray(key);
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            out.put(new JSONObject()
                    .put("icon", r.base + "/images/" + banner.getString("image") + ".png")
                    .put("url", banner.getString("url")));
        }
        return out;
    }

    /** Goods with the given flag set (all when flag is null), newest listed first, at most 6. */
    private JSONArray goods(Request r, String flag) throws JSONException {
        JSONArray all = shop.getJSONArray("goods");
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (flag == null || g.optBoolean(flag)) {
                chosen.add(g);
            }
        }
        chosen.sort((a, b) -> b.optString("listedDate").compareTo(a.optString("listedDate")));
        JSONArray out = new JSONArray();
        for (JSONObject g : chosen.subList(0, Math.min(6, chosen.size()))) {
            out.put(new JSONObject()
                    .put("goodsId", g.getString("goodsId"))
                    .put("name", g.getString("name"))
                    .put("minPrice", String.valueOf(g.getDouble("minPrice")))
                    .put("icon", r.base + "/images/" + g.getString("image") + ".png"));
        }
        return out;
    }

    private JSONObject homeIndex(Request r) throws JSONException {
        JSONArray news = new JSONArray();
        JSONArray articles = shop.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            JSONObject a = articles.getJSONObject(i);
            news.put(new JSONObject().put("id", a.getString("id")).put("name", a.getString("title")));
        }
        JSONArray popular = new JSONArray();
        JSONArray exhibitions = shop.getJSONArray("exhibitions");
        for (int i = 0; i < exhibitions.length(); i++) {
            JSONObject e = exhibitions.getJSONObject(i);
            popular.put(new JSONObject()
                    .put("uuid", e.getString("uuid"))
                    .put("index", e.getInt("index"))
                    .put("title", e.getString("title"))
                    .put("location", e.getString("location"))
                    .put("indexName", e.getString("indexName"))
                    .put("releaseDate", e.getString("releaseDate")));
        }
        return answer(0, "获取成功").put("data", new JSONObject()
                .put("bulterState", shop.getBoolean("bulterState"))
                .put("pbanner", banners(r, "homeBanners"))
                .put("pnews", news)
                .put("scoupon", goods(r, "coupon"))
                .put("ipopular", popular));
    }

    private JSONObject shopIndex(Request r) throws JSONException {
        return answer(0, "获取成功").put("data", new JSONObject()
                .put("pbanner", banners(r, "shopBanners"))
                .put("scoupon", goods(r, null))
                .put("slist", goods(r, "recommended")));
    }

    /** Baidu's reverse geocoder: the address of the data file's place nearest to location=lat,lng. */
    private JSONObject geocoder(Request r) throws JSONException {
        // Unlike Baidu's service, no ak key is required, and the answer carries only
        // formatted_address and the location as given, without Baidu's address components and
        // other result fields.
        String[] location = r.get("location").split(",");
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(location[0].trim());
            lng = Double.parseDouble(location[1].trim());
        } catch (RuntimeException e) {
            return new JSONObject().put("status", 2).put("msg", "location 参数错误");
        }
        // The address is that of the nearest listed place, however far away, where Baidu gives the
        // address at the point itself; with no places, formatted_address is empty.
        JSONArray places = shop.getJSONArray("places");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double dLat = p.getDouble("lat") - lat;
            double dLng = (p.getDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < best) {
                best = distance;
                nearest = p;
            }
        }
        return new JSONObject().put("status", 0).put("result", new JSONObject()
                .put("formatted_address", nearest == null ? "" : nearest.getString("address"))
                .put("location", new JSONObject().put("lat", lat).put("lng", lng)));
    }

    // ---------------------------------------------------------------- helpers

    private static String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String randomHex(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** 5x7 pixel glyphs of the digits 0-9, row by row. */
    private static final String[] GLYPHS = {
        "01110100011001110101110011000101110", "00100011000010000100001000010001110",
        "01110100010000100010001000100011111", "11111000100010000010000011000101110",
        "00010001100101010010111110001000010", "11111100001111000001000011000101110",
        "00110010001000011110100011000101110", "11111000010001000100010000100001000",
        "01110100011000101110100011000101110", "01110100011000101111000010001001100",
    };

    /** The captcha image: the code's digits drawn with GLYPHS, scaled up, each a little shifted. */
    private static byte[] captchaPng(String code) throws IOException {
        int scale = 6;
        int width = (2 + code.length() * 6 + 1) * scale;
        int height = (2 + 7 + 2 + 2) * scale;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] background = new int[width * height];
        Arrays.fill(background, 0xF2F2F2);
        image.setRGB(0, 0, width, height, background, 0, width);
        int[] inks = {0x1F4E79, 0x7B241C, 0x145A32, 0x4A235A};
        for (int d = 0; d < code.length(); d++) {
            String glyph = GLYPHS[code.charAt(d) - '0'];
            int left = 2 + d * 6;
            int top = 2 + RANDOM.nextInt(3);
            for (int i = 0; i < 35; i++) {
                if (glyph.charAt(i) == '1') {
                    for (int y = 0; y < scale; y++) {
                        for (int x = 0; x < scale; x++) {
                            image.setRGB((left + i % 5) * scale + x, (top + i / 5) * scale + y, inks[d % inks.length]);
                        }
                    }
                }
            }
        }
        return png(image);
    }

    private static byte[] solidPng(int rgb) throws IOException {
        int size = 160;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, size, size, pixels, 0, size);
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
