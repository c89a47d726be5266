/*
 * Stand-in for the app's backend, which cannot be had here: it serves every path of
 * com.lantavel.mfstudy.net.ApiService (app, course and market hosts alike: the app's interceptor
 * swaps only the host, so requests are routed by path) plus the course-store, learning-record,
 * nice-course and article lists the models call, with JSON in the shapes of model/bean. Data comes
 * from stubs/server/seed.json and from what clients do while it runs (users, tokens, SMS codes,
 * progress, answers, favourites, comments, likes, cards, gifts, uploads); nothing is canned.
 * Files named in the seed are served at files/<name> with byte ranges.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The server: {@link #start(int)}, {@link #port()}, {@link #stop()}, plus a small inspection API for tests. */
public final class StubServer {
    /** A 1x1 PNG, served for every image path (files/img/...png). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;
    private final Api api;
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());
    private final Map<String, Object[]> failures = new HashMap<>();
    private final Map<String, Integer> cuts = new HashMap<>();

    private StubServer(int port, File seed) throws IOException {
        state = new State(seed);
        api = new Api(state);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the seed file. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, State.locateSeed());
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:&lt;port&gt;/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stub server listening on " + s.baseUrl() + " (seed " + State.locateSeed().getPath() + ")");
    }

    // ---------------------------------------------------------------- inspection API for tests

    /** Every request received so far, oldest first. */
    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Users by user id (seeded and registered), live objects with the seed's keys (userid, mobile, nickname, courses...). */
    public Map<String, JsonObject> users() {
        synchronized (state) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(state.users));
        }
    }

    /** The last code issued to a mobile (by api/appSendsms or api_shop/send_verify_code), or null. */
    public String issuedSmsCode(String mobile) {
        synchronized (state) {
            return state.codes.get(mobile);
        }
    }

    /** A fresh token for a user, as if they had logged in. */
    public String tokenFor(String userId) {
        synchronized (state) {
            if (!state.users.containsKey(userId)) throw new IllegalArgumentException("no user " + userId);
            return state.issueToken(userId);
        }
    }

    /**
     * The next request to path (e.g. "api/loginUser") gets this HTTP status and body instead of its
     * reply; a null body sends {code: httpStatus, msg: "服务器繁忙，请稍后再试", data: null}.
     */
    public void failNext(String path, int httpStatus, String body) {
        synchronized (failures) {
            failures.put(strip(path), new Object[]{httpStatus, body});
        }
    }

    /**
     * The next download of files/&lt;name&gt; is cut off, as by a dropped connection: its headers
     * announce the whole range, then only the first bytes of it are sent and the connection closes.
     */
    public void cutNext(String name, int bytes) {
        synchronized (cuts) {
            cuts.put(name, bytes);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static String strip(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = strip(ex.getRequestURI().getPath());
            String query = ex.getRequestURI().getRawQuery();
            Map<String, List<String>> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), Collections.unmodifiableList(new ArrayList<>(e.getValue())));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            requests.add(new Recorded(ex.getRequestMethod(), path, query == null ? "" : query, host,
                    Collections.unmodifiableMap(headers), new String(body, StandardCharsets.UTF_8)));
            String base = host == null ? baseUrl() : "http://" + host + "/";

            Object[] failure;
            synchronized (failures) {
                failure = failures.remove(path);
            }
            if (failure != null) {
                int status = (Integer) failure[0];
                String text = failure[1] != null ? (String) failure[1]
                        : "{\"code\":" + status + ",\"msg\":\"服务器繁忙，请稍后再试\",\"data\":null}";
                send(ex, status, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
                return;
            }
            if (path.startsWith("article/") || path.startsWith("goods/")) {
                servePage(ex, path, base);
                return;
            }
            if (path.startsWith("web/")) {
                serveWebPage(ex, path.substring(4), query);
                return;
            }
            Api.Reply reply = api.handle(new Req(ex.getRequestMethod(), path, query, headers, body), base);
            send(ex, reply.status, "application/json;charset=utf-8", reply.body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    /** Content of a seeded file: a format header, then a fixed byte pattern, to the seeded size. */
    static byte[] fileBytes(String name, int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = (byte) ((i * 31 + name.length()) & 0xff);
        String head = name.endsWith(".pdf") ? "%PDF-1.4\n" : name.matches(".*\\.(apk|zip|docx|xlsx|pptx)$") ? "PK\u0003\u0004" : "";
        byte[] h = head.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(h, 0, data, 0, Math.min(h.length, size));
        return data;
    }

    private static String typeOf(String name) {
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        String type;
        synchronized (state) {
            if (name.startsWith("uploads/") && state.uploads.containsKey(name.substring(8))) {
                State.Upload u = state.uploads.get(name.substring(8));
                data = u.data;
                type = u.contentType;
            } else if (state.fileSizes.containsKey(name)) {
                data = fileBytes(name, state.fileSizes.get(name));
                type = typeOf(name);
            } else if (name.endsWith(".png")) {
                data = PNG;
                type = "image/png";
            } else {
                send(ex, 404, "application/json;charset=utf-8", "{\"code\":404,\"msg\":\"文件不存在\",\"data\":null}".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        Headers h = ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.trim().startsWith("bytes=")) {
            send(ex, 200, type, data);
            return;
        }
        String spec = range.trim().substring(6).split(",")[0].trim();
        int total = data.length, from, to;
        try {
            int dash = spec.indexOf('-');
            String a = spec.substring(0, dash).trim(), b = spec.substring(dash + 1).trim();
            if (a.isEmpty()) { // suffix: the last b bytes
                from = Math.max(0, total - Integer.parseInt(b));
                to = total - 1;
            } else {
                from = Integer.parseInt(a);
                to = b.isEmpty() ? total - 1 : Math.min(total - 1, Integer.parseInt(b));
            }
        } catch (RuntimeException e) {
            from = total;
            to = -1;
        }
        if (from >= total || from > to) {
            h.set("Content-Range", "bytes */" + total);
            send(ex, 416, "application/json;charset=utf-8", "{\"code\":416,\"msg\":\"请求范围无效\",\"data\":null}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        h.set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        Integer cut;
        synchronized (cuts) {
            cut = cuts.remove(name);
        }
        if (cut != null && cut < part.length) {
            h.set("Content-Type", type);
            ex.sendResponseHeaders(206, part.length);
            OutputStream os = ex.getResponseBody();
            os.write(part, 0, cut);
            os.flush();
            try {
                os.close(); // fewer bytes than announced: the server drops the connection
            } catch (IOException dropped) {
                // expected
            }
            return;
        }
        send(ex, 206, type, part);
    }

    /** Titles of the site's pages the app opens at web/&lt;page&gt; (ContentFormatter, push links). */
    private static final Map<String, String> WEB_PAGES = new HashMap<>();

    static {
        WEB_PAGES.put("order", "我的订单");
        WEB_PAGES.put("ticket", "我的优惠券");
        WEB_PAGES.put("group_buy", "我的拼团");
        WEB_PAGES.put("remainder", "我的余额");
        WEB_PAGES.put("service", "在线客服");
        WEB_PAGES.put("shop", "课程商城");
        WEB_PAGES.put("comment", "发表评论");
        WEB_PAGES.put("comment/list", "评论列表");
        WEB_PAGES.put("pay/result", "支付结果");
        WEB_PAGES.put("question/comment", "题目评论");
    }

    /**
     * A site page as plain HTML: its title and who is signed in (the token query parameter).
     * synchroByToken signs the page in and goes on to its redirect parameter.
     */
    private void serveWebPage(HttpExchange ex, String page, String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        Req.parseUrlEncoded(query, params);
        if (page.equals("synchroByToken") && params.containsKey("redirect")) {
            ex.getResponseHeaders().set("Location", params.get("redirect"));
            send(ex, 302, "text/html;charset=utf-8", new byte[0]);
            return;
        }
        String title = WEB_PAGES.get(page);
        if (title == null) {
            send(ex, 404, "text/html;charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject user;
        synchronized (state) {
            user = state.userByToken(params.get("token"));
        }
        String who = user == null ? "未登录" : "用户：" + J.s(user, "nickname");
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2><p>" + who + "</p></body></html>";
        send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The web pages the data links to (articles and goods), as plain HTML. */
    private void servePage(HttpExchange ex, String path, String base) throws IOException {
        String title, html;
        synchronized (state) {
            String id = path.substring(path.indexOf('/') + 1);
            JsonObject o = path.startsWith("article/") ? api.article(id) : state.goods.get(id);
            if (o == null) {
                send(ex, 404, "text/html;charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("article/")) {
                title = J.s(o, "title");
                html = J.str(o, "content");
            } else {
                title = J.s(o, "name");
                html = "<p>" + J.str(o, "description") + "</p><p>售价 ¥" + J.s(o, "sell_price") + "</p>";
            }
        }
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + html + "</body></html>";
        send(ex, 200, "text/html;charset=utf-8", page.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }
}
