package com.syvolin.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syvolin.utils.SecurityUtil;

import net.sourceforge.simcpux.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's servers, not a rebuild of them: a small HTTP server on loopback that
 * answers the requests the app makes, from the data files in stubs/server-data. Paths that no
 * handler takes are served as files from the data folder's "static" folder.
 * Start: java -cp target/classes com.syvolin.stubserver.ReplacementServer [port]; point the app
 * at it with -Dwscamera.server=http://127.0.0.1:PORT.
 */
public class ReplacementServer {
    private final HttpServer mServer;
    private final File mDataDir;

    private ReplacementServer(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serveFile(exchange, new File(mDataDir, "static"));
            }
        });
        mServer.createContext("/user/login", this::login);
        mServer.createContext("/user/weixin_access", this::weixinAccess);
        mServer.createContext("/user/weixin_update", e -> send(e, 200, bytes(mSessions.containsKey(String.valueOf(params(e).get("web_token"))) ? "success" : "fail")));
        mServer.createContext("/user/update_info", this::updateInfo);
        mServer.createContext("/goods/get_class_detail_goods", e -> send(e, 200, Files.readAllBytes(new File(mDataDir, "goods.json").toPath())));
        mServer.createContext("/order/pre_order", this::preOrder);
        mServer.createContext("/order/cancel", this::cancelOrder);
        mServer.createContext("/douyin/", this::douyin);
        addImageSearch();
        addVideoAndDoukaContexts();
        mServer.start();
    }

    // Account server (sign-in and billing stand-in): users from accounts.json, signed-in sessions
    // and unpaid orders in memory. Every user is a normal one: it never makes a user VIP, and no
    // payment is ever confirmed (an order can only be cancelled).
    private static final int NORMAL_GROUP_ID = 1;
    private static final String NORMAL_RULES = "image_watermark";
    /** web token -> user name */
    private final Map<String, String> mSessions = new ConcurrentHashMap<String, String>();
    /** order id -> web token */
    private final Map<String, String> mOrders = new ConcurrentHashMap<String, String>();
    private final AtomicInteger mNextOrderId = new AtomicInteger(1);

    /** username and password (SecurityUtil with the MD5 of the user name as the key). */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String username = String.valueOf(p.get("username"));
        Map<String, String> account = findAccount(username);
        String password = SecurityUtil.decrypt(p.get("password"), MD5.getMessageDigest(username.getBytes(StandardCharsets.UTF_8)));
        if (account == null || !account.get("password").equals(password)) {
            send(exchange, 200, bytes("{\"status\":0,\"msg\":\"wrong user name or password\"}"));
            return;
        }
        send(exchange, 200, bytes(signIn(username, "\"email\":" + quote(account.get("email"))
                + ",\"end_time\":" + account.get("end_time"))));
    }

    /** A WeChat code: answers a stand-in WeChat user named after the code. */
    private void weixinAccess(HttpExchange exchange) throws IOException {
        String code = String.valueOf(params(exchange).get("code"));
        send(exchange, 200, bytes(signIn("wx_" + code, "\"nickname\":" + quote("微信用户" + code)
                + ",\"openid\":" + quote("openid_" + code) + ",\"headimgurl\":\"\",\"end_time\":-1")));
    }

    private void updateInfo(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String token = String.valueOf(p.get("web_token"));
        if (!String.valueOf(p.get("username")).equals(mSessions.get(token))) {
            send(exchange, 200, bytes("{\"status\":0}"));
            return;
        }
        send(exchange, 200, bytes("{\"status\":1,\"group_id\":" + NORMAL_GROUP_ID + ",\"rules\":"
                + quote(SecurityUtil.encrypt(NORMAL_RULES, token)) + "}"));
    }

    /** An unpaid order of a signed-in user, with the pay request fields WeChat would get. */
    private void preOrder(HttpExchange exchange) throws IOException {
        String token = String.valueOf(params(exchange).get("web_token"));
        if (!mSessions.containsKey(token)) {
            send(exchange, 200, bytes("{\"status\":0}"));
            return;
        }
        String orderId = String.valueOf(mNextOrderId.getAndIncrement());
        mOrders.put(orderId, token);
        send(exchange, 200, bytes("{\"status\":1,\"order_id\":\"" + orderId + "\",\"data\":{\"appid\":\"YOUR_WECHAT_APP_ID\","
                + "\"partnerid\":\"stand-in\",\"prepayid\":\"prepay_" + orderId + "\",\"noncestr\":\"" + UUID.randomUUID().toString().replace("-", "")
                + "\",\"timestamp\":\"" + System.currentTimeMillis() / 1000 + "\",\"package\":\"Sign=WXPay\",\"sign\":\"unsigned\"}}"));
    }

    private void cancelOrder(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        boolean cancelled = mOrders.remove(String.valueOf(p.get("order_id")), String.valueOf(p.get("web_token")));
        send(exchange, 200, bytes(cancelled ? "success" : "fail"));
    }

    /**
     * The short-video site: a share link /douyin/s/CODE/ answers the id and play address of the
     * video that douyin/shares.properties names for CODE; /douyin/video/ID.mp4 is that video.
     */
    private void douyin(HttpExchange exchange) throws IOException {
        File dir = new File(mDataDir, "douyin");
        String[] path = exchange.getRequestURI().getPath().split("/");
        Properties shares = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "shares.properties"))) {
            shares.load(in);
        }
        if (path.length == 4 && path[2].equals("s") && shares.containsKey(path[3])) {
            String id = shares.getProperty(path[3]);
            send(exchange, 200, bytes("{\"item_id\":\"" + id + "\",\"play_addr\":\"http://"
                    + exchange.getRequestHeaders().getFirst("Host") + "/douyin/video/" + id + ".mp4\"}"));
        } else if (path.length == 4 && path[2].equals("video") && shares.containsValue(path[3].replace(".mp4", ""))) {
            send(exchange, 200, Files.readAllBytes(new File(dir, path[3]).toPath()));
        } else {
            send(exchange, 404, bytes("not found"));
        }
    }

    /** A new session for the user: the reply with a fresh web token and the normal rules encrypted with it. */
    private String signIn(String username, String fields) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, username);
        return "{\"status\":1,\"username\":" + quote(username) + ",\"group_id\":" + NORMAL_GROUP_ID
                + ",\"rules\":" + quote(SecurityUtil.encrypt(NORMAL_RULES, token)) + ",\"web_token\":\"" + token + "\"," + fields + "}";
    }

    /** The account of accounts.json (an array of flat objects) with this user name, or null. */
    private Map<String, String> findAccount(String username) throws IOException {
        String text = new String(Files.readAllBytes(new File(mDataDir, "accounts.json").toPath()), StandardCharsets.UTF_8);
        Matcher object = Pattern.compile("\\{[^{}]*\\}").matcher(text);
        while (object.find()) {
            Map<String, String> fields = new HashMap<String, String>();
            Matcher field = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|(-?\\d+))").matcher(object.group());
            while (field.find()) {
                fields.put(field.group(1), field.group(2) != null ? field.group(2) : field.group(3));
            }
            if (username.equals(fields.get("username"))) {
                return fields;
            }
        }
        return null;
    }

    // Image search (FindOriginalActivity): the pictures of images/images.tsv (one a line: file,
    // width, height, title), served from images/. "word" hits a picture whose title holds each of
    // its words; the hits come as {"data":[..]} in the fields of the app's BaiduImageInfo.
    private void addImageSearch() {
        mServer.createContext("/image/search", this::searchImages);
        mServer.createContext("/images/", e -> serveFile(e, mDataDir));
    }

    private void searchImages(HttpExchange exchange) throws IOException {
        String word = params(exchange).getOrDefault("word", "").trim().toLowerCase();
        StringBuilder hits = new StringBuilder();
        for (String line : Files.readAllLines(new File(mDataDir, "images/images.tsv").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            boolean hit = f.length == 4 && !word.isEmpty();
            for (String w : word.split("\\s+")) {
                hit = hit && f[3].toLowerCase().contains(w);
            }
            if (hit) {
                String url = getBaseUrl() + "/images/" + f[0];
                hits.append(hits.length() == 0 ? "" : ",").append("{\"objURL\":" + quote(url) + ",\"thumbURL\":" + quote(url)
                        + ",\"width\":" + f[1] + ",\"height\":" + f[2] + ",\"fromPageTitle\":" + quote(f[3])
                        + ",\"objType\":" + quote(f[0].substring(f[0].lastIndexOf('.') + 1)) + "}");
            }
        }
        send(exchange, 200, bytes("{\"data\":[" + hits + "]}"));
    }

    // Video list and douka entries. The videos are videos/videos.json (an array of flat objects with
    // the fields parserVideoList reads), answered a page at a time with their "/videos/" addresses
    // made whole with the address the request came to; covers and clips are served from videos/.
    // Douka entries are stored one JSON object a line in douka/<user name>.json, for the user whose
    // web token the request carries.
    private static final String[] DOUKA_FIELDS = {"zone", "nick_name", "source", "skill", "want_get", "phone",
            "weixin_number", "call_name", "city", "head_img_url"};

    private void addVideoAndDoukaContexts() {
        mServer.createContext("/index.php/v14/goods_video_factory/get_videos_from_class_id/", e -> videoList(e, "1", params(e).get("limit")));
        mServer.createContext("/index.php/v17/goods_video_factory/get_videos_page_from_class_id/", e -> {
            Map<String, String> p = params(e);
            videoList(e, p.get("page"), p.get("list_rows"));
        });
        mServer.createContext("/videos/", e -> serveFile(e, mDataDir));
        mServer.createContext("/douka/get_all", e -> {
            File file = doukaFile(params(e));
            String entries = file == null ? null : file.isFile() ? String.join(",", Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) : "";
            send(e, 200, bytes(entries == null ? "{\"status\":0}" : "{\"status\":1,\"data\":[" + entries + "]}"));
        });
        mServer.createContext("/douka/add", e -> {
            Map<String, String> p = params(e);
            File file = doukaFile(p);
            if (file != null) {
                StringBuilder entry = new StringBuilder();
                for (String field : DOUKA_FIELDS) {
                    String value = p.containsKey(field) ? p.get(field) : "";
                    entry.append(entry.length() == 0 ? "{" : ",").append(quote(field)).append(':').append(quote(value.replaceAll("\\s", " ")));
                }
                synchronized (this) {
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), bytes(entry + "}\n"), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
            }
            send(e, 200, bytes("{\"status\":" + (file == null ? 0 : 1) + "}"));
        });
    }

    /** Page page (from 1) of rows videos; all of them when rows is not given. */
    private void videoList(HttpExchange exchange, String page, String rows) throws IOException {
        String text = new String(Files.readAllBytes(new File(mDataDir, "videos/videos.json").toPath()), StandardCharsets.UTF_8);
        List<String> videos = new ArrayList<String>();
        Matcher object = Pattern.compile("\\{[^{}]*\\}").matcher(text);
        while (object.find()) {
            videos.add(object.group().replace("\"/videos/", "\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/videos/"));
        }
        int size = rows == null ? videos.size() : Integer.parseInt(rows);
        int from = Math.min(videos.size(), (Integer.parseInt(page) - 1) * size);
        send(exchange, 200, bytes("{\"return_code\":1,\"data\":[" + String.join(",", videos.subList(from, Math.min(videos.size(), from + size))) + "]}"));
    }

    /** The douka file of the user that the request's web token signed in, or null. */
    private File doukaFile(Map<String, String> p) throws IOException {
        String username = mSessions.get(String.valueOf(p.get("web_token")));
        return username == null || !username.equals(p.get("username")) ? null
                : new File(mDataDir, "douka/" + URLEncoder.encode(username, "UTF-8") + ".json");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Starts a server on port (0: a free one) over the data folder, "stubs/server-data" by default. */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port, new File(System.getProperty("wscamera.server.data", "stubs/server-data")));
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public File getDataDir() {
        return mDataDir;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void serveFile(HttpExchange exchange, File root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path).getCanonicalFile();
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    /** The form fields of a request: its query and, for a POST, its body. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server at " + server.getBaseUrl());
    }
}
