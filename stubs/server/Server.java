// Stand-in API server (the app's real backend is not available), on the JDK's HttpServer: the home, list, brand,
// post, like, comment, follow, account, SMS, profile, upload, update and splash endpoints the app calls, and its media.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's API on 127.0.0.1. Routes match case-insensitively with repeated slashes collapsed; every API
 * answer is 200 with the JSON envelope {isOk, data, errorMessage[, total]}. Each instance has its own state,
 * seeded from seed.json.
 */
public final class Server {
    static final int PAGE_SIZE = 5;
    static final long SMS_LIFETIME_MS = 10 * 60 * 1000L;

    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool;
    private final Store store = Store.seeded();
    private final Random random = new Random();

    private Server(int port) throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::accept);
    }

    /**
     * The JDK's HttpServer answers 400 by itself to a request target that starts with "//" (it reads it as
     * an authority), so the public port is a small relay: it collapses the leading slashes of the request
     * line and pipes the connection to the HttpServer. Every answer carries "Connection: close", so each
     * connection holds one request.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException | RejectedExecutionException e) {
                if (front.isClosed()) return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            c.setSoTimeout(60_000);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0 && b != '\n' && line.size() < 16384) line.write(b);
            if (b < 0) return;
            String first = line.toString(StandardCharsets.ISO_8859_1).trim();
            String[] parts = first.split(" ", 3);
            if (parts.length == 3 && parts[1].startsWith("/")) {
                first = parts[0] + " " + parts[1].replaceFirst("^/+", "/") + " " + parts[2];
            }
            OutputStream toBack = back.getOutputStream();
            toBack.write((first + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(() -> {
                try {
                    in.transferTo(toBack);
                    back.shutdownOutput();
                } catch (IOException ignored) {
                    // the other direction closes the sockets
                }
            });
            c.setSoTimeout(0);
            back.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException | RejectedExecutionException ignored) {
            // client went away
        }
    }

    /** Starts a server with fresh seeded state on 127.0.0.1; port 0 picks a free port. */
    public static Server start(int port) {
        try {
            return new Server(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start server on port " + port, e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** The latest unexpired SMS code sent to a phone, or null (for tests; the app never asks). */
    public String smsCode(String phone) {
        synchronized (store) {
            Store.Sms s = store.sms.get(phone);
            return s == null || s.expires < System.currentTimeMillis() ? null : s.code;
        }
    }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8022);
        System.out.println("server listening on " + s.baseUrl());
    }

    // ---- HTTP ----

    /** One request: normalized path, merged query and body fields, and uploaded files by part name. */
    private static final class Req {
        String route, base;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        String p(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null) return v;
            }
            return null;
        }

        int n(String... names) {
            return toInt(p(names));
        }
    }

    private static final class Upload {
        String filename, type;
        byte[] data;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getScheme() == null && uri.getRawAuthority() != null) {
                path = "/" + uri.getRawAuthority() + path;   // "//api/post/comment" parses as an authority
            }
            String route = path.replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase(Locale.ROOT);
            String host = ex.getRequestHeaders().getFirst("Host");
            Req req = new Req();
            req.route = route;
            req.base = host == null || host.isEmpty() ? baseUrl() : "http://" + host + "/";
            if (route.startsWith("media/") || route.startsWith("download/")) {
                serveFile(ex, route);
                return;
            }
            parseForm(uri.getRawQuery(), req.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, ct, req);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            }
            if (route.startsWith("share/")) {
                send(ex, 200, "text/html; charset=utf-8", sharePage(req, toInt(route.substring(6))));
                return;
            }
            Object reply;
            synchronized (store) {
                reply = api(req);
            }
            send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8", Json.write(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** Serves a stored file, honouring a single "bytes=a-b" Range. No Content-Disposition. */
    private void serveFile(HttpExchange ex, String route) throws IOException {
        Store.Media m;
        synchronized (store) {
            m = store.media.get(route);
        }
        if (m == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher r = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        int len = m.data.length;
        if (r != null && r.matches() && !(r.group(1).isEmpty() && r.group(2).isEmpty())) {
            int from, to;
            if (r.group(1).isEmpty()) {
                from = Math.max(0, len - Integer.parseInt(r.group(2)));
                to = len - 1;
            } else {
                from = Integer.parseInt(r.group(1));
                to = r.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(r.group(2)));
            }
            if (from >= len || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, m.type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(m.data, from, part, 0, part.length);
            send(ex, 206, m.type, part);
            return;
        }
        send(ex, 200, m.type, m.data);
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;   // query strings are concatenated unencoded by the app
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req req) {
        Matcher bm = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;   // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2;   // CRLF before the next delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) {
                pos = next;
                continue;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            String type = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) type = line.substring(13).trim();
            }
            if (name != null) {
                if (filename != null) {
                    Upload u = new Upload();
                    u.filename = filename;
                    u.type = type == null ? null : type.split(";")[0].trim();
                    u.data = data;
                    req.files.put(name, u);
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String name) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
        if (m.find()) return m.group(1);
        m = Pattern.compile("(?i)[;\\s]" + name + "=([^;\\s]+)").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static int toInt(String s) {
        if (s == null) return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- envelope ----

    static Map<String, Object> ok(Object data) {
        return Json.obj("isOk", true, "data", data, "errorMessage", "");
    }

    static Map<String, Object> done() {
        return ok(1);
    }

    static Map<String, Object> fail(String msg) {
        return Json.obj("isOk", false, "data", 0, "errorMessage", msg);
    }

    // ---- API ----

    private Object api(Req q) {
        switch (q.route) {
            case "api/ad/index": return index(q);
            case "api/ad/like": return page(q, store.posts.values().stream()
                    .sorted(Comparator.comparingInt((Store.Post p) -> -store.postLikes(p.id)).thenComparingInt(p -> -p.id))
                    .toList());
            case "api/rec/hot": return page(q, store.posts.values().stream().filter(p -> p.flag == 2)
                    .sorted(Comparator.comparingInt((Store.Post p) -> -store.postLikes(p.id))
                            .thenComparingInt(p -> -p.playTotal).thenComparingInt(p -> -p.id)).toList());
            case "api/rec/show": return page(q, store.posts.values().stream().filter(p -> !p.tags.isEmpty())
                    .sorted(Comparator.comparingInt((Store.Post p) -> -p.id)).toList());
            case "api/pro/brandinfo": {
                int brand = q.n("code", "Code");
                return page(q, store.posts.values().stream().filter(p -> p.category != null && store.under(p.category, brand))
                        .sorted(Comparator.comparingInt((Store.Post p) -> -p.id)).toList());
            }
            case "api/pro/category": return ok(nodeList(q, store.children(null, 1).stream().limit(9).toList()));
            case "api/pro/categorymore": return ok(nodeList(q, store.children(null, 1)));
            case "api/pro/brand": {
                List<Store.Node> brands = store.children(q.n("code", "Code"), 2);
                int page = Math.max(1, q.n("page"));
                Map<String, Object> r = ok(nodeList(q, brands.subList(Math.min(brands.size(), (page - 1) * PAGE_SIZE),
                        Math.min(brands.size(), page * PAGE_SIZE))));
                r.put("total", (brands.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                return r;
            }
            case "api/pro/probrand": return ok(catalog(null, 1));
            case "api/post/add": return addPost(q);
            case "api/user/getuser": return getUser(q);
            case "api/user/updateuser": return updateUser(q);
            case "api/post/friend": return friend(q);
            case "api/post/postzan": return postZan(q);
            case "api/post/detail": return detail(q);
            case "api/post/comment": return comment(q);
            case "api/post/commentzan": return commentZan(q);
            case "api/user/login": return login(q);
            case "api/user/reg": return register(q);
            case "api/user/modifypassword": return modifyPassword(q);
            case "api/user/sms": return sms(q);
            case "api/user/update": {
                double code;
                try {
                    code = Double.parseDouble(System.getProperty("greedyghost.server.version", "1.9").trim());
                } catch (NumberFormatException e) {
                    code = 1.9;
                }
                return ok(Json.obj("downurl", q.base + "download/greedyghost.apk", "code", code));
            }
            case "api/ad/runapp": return ok(Json.obj("startAdUrl", q.base + "media/splash.png"));
            default: return fail("接口不存在: " + q.route);
        }
    }

    private String url(Req q, String path) {
        return path == null ? "" : q.base + path;
    }

    private String avatar(Req q, Store.User u) {
        return url(q, u == null || u.avatar == null ? "media/avatar-default.png" : u.avatar);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private Store.User user(int id) {
        return id > 0 ? store.users.get(id) : null;
    }

    private Object index(Req q) {
        List<Object> focus = new ArrayList<>();
        for (Store.Post p : store.posts.values()) {
            if (p.banner) focus.add(Json.obj("imgurl", url(q, p.cover), "code", p.id));
        }
        List<Object> brandrec = new ArrayList<>();
        for (Store.Node n : store.children(null, 2)) {
            if (n.rec) brandrec.add(Json.obj("imgurl", url(q, n.img), "code", n.id, "name", n.name));
        }
        List<Object> hottop = new ArrayList<>();
        store.posts.values().stream()
                .sorted(Comparator.comparingInt((Store.Post p) -> -store.postLikes(p.id))
                        .thenComparingInt(p -> -p.playTotal).thenComparingInt(p -> -p.id))
                .limit(3)
                .forEach(p -> hottop.add(Json.obj("imgurl", url(q, p.cover), "Type", p.flag == 2 ? "video" : "pic", "code", p.id)));
        return ok(Json.obj("focus", focus, "brandrec", brandrec, "hottop", hottop));
    }

    private Object page(Req q, List<Store.Post> all) {
        int viewer = q.n("usercode");
        int page = Math.max(1, q.n("page"));
        int total = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        List<Object> items = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            Store.Post p = all.get(i);
            Store.User a = store.users.get(p.author);
            items.add(Json.obj("imgurl", url(q, p.cover), "Type", p.flag == 2 ? "video" : "pic", "Code", p.id,
                    "userinfo", Json.obj(
                            "nickName", text(a == null ? null : a.nickName),
                            "IsZan", store.likes.contains(Store.key(viewer, p.id)),
                            "level", text(a == null ? null : a.level),
                            "remark", text(a == null ? null : a.signature),
                            "ZanTotal", store.postLikes(p.id),
                            "userImg", avatar(q, a),
                            "code", String.valueOf(p.author))));
        }
        return Json.obj("isOk", true, "total", total, "data", items, "errorMessage", "");
    }

    private List<Object> nodeList(Req q, List<Store.Node> nodes) {
        List<Object> out = new ArrayList<>();
        for (Store.Node n : nodes) out.add(Json.obj("imgurl", url(q, n.img), "code", n.id, "name", n.name));
        return out;
    }

    private List<Object> catalog(Integer parent, int level) {
        List<Object> out = new ArrayList<>();
        for (Store.Node n : store.children(parent, level)) {
            Map<String, Object> m = Json.obj("categoryID", String.valueOf(n.id), "categoryName", n.name);
            if (level < 3) m.put("brandlist", catalog(n.id, level + 1));
            out.add(m);
        }
        return out;
    }

    private Object addPost(Req q) {
        Store.User me = user(q.n("uid"));
        if (me == null) return fail("请先登录");
        int flag = q.n("flag");
        if (flag != 1 && flag != 2) return fail("发布类型错误");
        String title = text(q.p("title")).trim();
        if (title.isEmpty()) return fail("请输入标题");
        if (!q.files.containsKey("image0")) return fail("请上传封面");
        if (flag == 2 && !q.files.containsKey("video")) return fail("请上传视频");
        String tags = text(q.p("tags")).trim();
        Integer category = null;
        String tagstype = "";
        if (tags.isEmpty()) {
            Matcher m = Pattern.compile("(\\d+)(?!.*\\d)").matcher(text(q.p("Categorys", "categorys")));
            category = m.find() ? toInt(m.group(1)) : null;
            if (category == null || !store.nodes.containsKey(category)) return fail("请选择产品分类");
            tagstype = text(q.p("tagstype")).trim();
            if (!tagstype.equals("good") && !tagstype.equals("bad")) return fail("请选择使用效果");
        }
        Store.Post p = new Store.Post();
        p.id = store.nextPost++;
        p.author = me.id;
        p.flag = flag;
        p.title = title;
        p.content = text(q.p("describe"));
        p.tags = tags;
        p.tagstype = tagstype;
        p.category = category;
        p.time = Store.now();
        p.cover = save(q, "image0");
        if (flag == 2) p.video = save(q, "video");
        if (flag == 1 && q.files.containsKey("photo")) p.images.add(save(q, "photo"));
        List<Integer> extra = new ArrayList<>();
        for (String name : q.files.keySet()) {
            if (name.matches("image[1-9]\\d*")) extra.add(toInt(name.substring(5)));
        }
        extra.sort(null);
        for (int k : extra) p.images.add(save(q, "image" + k));
        store.posts.put(p.id, p);
        return done();
    }

    private String save(Req q, String part) {
        Upload u = q.files.get(part);
        return store.upload(part, u.filename, u.type, u.data);
    }

    private static String orNull(String s) {
        return s == null || s.isEmpty() ? "null" : s;
    }

    private Object getUser(Req q) {
        int me = q.n("code");
        int viewed = q.n("vcode");
        int target = viewed > 0 ? viewed : me;
        if (target <= 0) return fail("请先登录");
        Store.User u = store.users.get(target);
        if (u == null) return fail("用户不存在");
        return ok(Json.obj(
                "userImg", avatar(q, u),
                "nickName", orNull(u.nickName),
                "sex", u.sex,
                "ZanTotal", String.valueOf(store.likesReceived(u.id)),
                "FanTotal", String.valueOf(store.fans(u.id)),
                "signature", orNull(u.signature),
                "birthday", u.birthday == null ? "null" : String.valueOf(u.birthday),
                "emotional", orNull(u.emotional),
                "job", orNull(u.job),
                "area", orNull(u.area),
                "isFriend", me > 0 && me != u.id && store.follows.contains(Store.key(me, u.id))));
    }

    /** "", "null" and the placeholder "未设置" count as unset. */
    private static String field(String v, String old) {
        if (v == null) return old;
        v = v.trim();
        return v.isEmpty() || v.equals("未设置") || v.equals("null") ? null : v;
    }

    private Object updateUser(Req q) {
        Store.User u = user(q.n("code"));
        if (u == null) return fail("请先登录");
        u.nickName = field(q.p("nickName"), u.nickName);
        u.signature = field(q.p("signature"), u.signature);
        u.job = field(q.p("job"), u.job);
        u.emotional = field(q.p("emotional"), u.emotional);
        u.area = field(q.p("area"), u.area);
        String sex = q.p("sex");
        if (sex != null && (sex.trim().equals("0") || sex.trim().equals("1"))) u.sex = toInt(sex);
        String birthday = q.p("birthday");
        if (birthday != null) {
            int y = toInt(birthday);
            u.birthday = y >= 1000 && y <= 9999 ? y : null;
        }
        if (q.files.containsKey("image")) u.avatar = save(q, "image");
        return done();
    }

    private Object friend(Req q) {
        Store.User me = user(q.n("mid"));
        if (me == null) return fail("请先登录");
        Store.User other = user(q.n("uid"));
        if (other == null) return fail("用户不存在");
        if (other.id == me.id) return fail("不能关注自己");
        String k = Store.key(me.id, other.id);
        switch (q.n("flag")) {
            case 1:
                if (!store.follows.add(k)) return fail("已经关注过了");
                return done();
            case -1:
                if (!store.follows.remove(k)) return fail("还没有关注该用户");
                return done();
            default:
                return fail("参数错误");
        }
    }

    private Object postZan(Req q) {
        Store.User me = user(q.n("uid"));
        if (me == null) return fail("请先登录");
        Store.Post p = store.posts.get(q.n("code"));
        if (p == null) return fail("帖子不存在");
        String k = Store.key(me.id, p.id);
        int flag = q.n("flag");
        if (flag == 1) return store.likes.add(k) ? done() : fail("已经赞过了");
        if (flag == -1) return store.likes.remove(k) ? done() : fail("还没有赞过");
        if (flag != 2 && flag != -2 && flag != 21 && flag != -21) return fail("参数错误");
        if (!p.tags.isEmpty()) return fail("该帖子不能评价");
        Integer vote = store.votes.get(k);
        if (flag == 2 || flag == -2) {
            if (vote != null) return fail("已经评价过了");
            store.votes.put(k, flag == 2 ? 1 : -1);
            return done();
        }
        if (vote == null || vote != (flag == 21 ? 1 : -1)) return fail("还没有评价");
        store.votes.remove(k);
        return done();
    }

    private Object detail(Req q) {
        Store.Post p = store.posts.get(q.n("postcode"));
        if (p == null) return fail("帖子不存在");
        int viewer = q.n("usercode");
        if ("2".equals(text(q.p("RloadType")).trim())) p.playTotal++;
        Store.User a = store.users.get(p.author);
        Integer vote = store.votes.get(Store.key(viewer, p.id));
        List<Object> imgs = new ArrayList<>();
        for (String i : p.images) imgs.add(url(q, i));
        Map<String, Object> info = Json.obj(
                "nikename", text(a == null ? null : a.nickName),
                "level", text(a == null ? null : a.level),
                "userId", p.author,
                "avatar", avatar(q, a),
                "CreateTime", text(p.time),
                "IsFriend", viewer > 0 && store.follows.contains(Store.key(viewer, p.author)),
                "Type", p.flag == 2 ? "video" : "pic",
                "ShareUrl", q.base + "share/" + p.id,
                "Url", url(q, p.video),
                "imgurl", url(q, p.cover),
                "Title", text(p.title),
                "Content", text(p.content),
                "IsZan", store.likes.contains(Store.key(viewer, p.id)),
                "ZanTotal", store.postLikes(p.id),
                "Tags", p.tags,
                "Tagstype", p.tagstype.isEmpty() ? "" : p.tagstype.equals("good") ? "好用" : "不好用",
                "IsUpZan", vote != null && vote == 1,
                "IsDownZan", vote != null && vote == -1,
                "UpZanTotal", store.votesOf(p.id, 1),
                "DownZanTotal", store.votesOf(p.id, -1),
                "Imglist", imgs,
                "PlayTotal", p.playTotal);
        List<Object> list = new ArrayList<>();
        for (Store.Comment c : store.comments.values()) {
            if (c.post != p.id) continue;
            Store.User cu = store.users.get(c.user);
            list.add(Json.obj(
                    "nickname", text(cu == null ? null : cu.nickName),
                    "ZanTotal", store.commentLikeCount(c.id),
                    "IsZan", store.commentLikes.contains(Store.key(viewer, c.id)),
                    "Content", text(c.content),
                    "CreateTime", text(c.time),
                    "imgurl", avatar(q, cu),
                    "userCode", c.user,
                    "commentid", c.id));
        }
        return ok(Json.obj("postinfo", info, "commentinfo", list));
    }

    private Object comment(Req q) {
        Store.User me = user(q.n("usercode"));
        if (me == null) return fail("请先登录");
        Store.Post p = store.posts.get(q.n("postcode"));
        if (p == null) return fail("帖子不存在");
        String content = text(q.p("content")).trim();
        if (content.isEmpty()) return fail("评论内容不能为空");
        Store.Comment c = new Store.Comment();
        c.id = store.nextComment++;
        c.post = p.id;
        c.user = me.id;
        c.content = content;
        c.time = Store.now();
        store.comments.put(c.id, c);
        return done();
    }

    private Object commentZan(Req q) {
        Store.User me = user(q.n("usercode"));
        if (me == null) return fail("请先登录");
        Store.Comment c = store.comments.get(q.n("postcommentcode"));
        int post = q.n("postcde", "postcode");
        if (c == null || (post > 0 && post != c.post)) return fail("评论不存在");
        String k = Store.key(me.id, c.id);
        switch (q.n("flag")) {
            case 3: return store.commentLikes.add(k) ? done() : fail("已经赞过了");
            case -3: return store.commentLikes.remove(k) ? done() : fail("还没有赞过");
            default: return fail("参数错误");
        }
    }

    private Object login(Req q) {
        String phone = text(q.p("UserName", "Username")).trim();
        String password = text(q.p("Password"));
        if (phone.isEmpty() || password.isEmpty()) return fail("请输入手机号和密码");
        Store.User u = store.byPhone(phone);
        if (u == null) return fail("该手机号未注册");
        if (!u.password.equals(password)) return fail("密码错误");
        return ok(Json.obj("userid", u.id, "username", u.phone));
    }

    /** Checks the latest unexpired code for the phone and uses it up; returns an error text or null. */
    private String useCode(String phone, String code) {
        Store.Sms s = store.sms.get(phone);
        if (s == null) return "请先获取验证码";
        if (s.expires < System.currentTimeMillis()) {
            store.sms.remove(phone);
            return "验证码已过期，请重新获取";
        }
        if (!s.code.equals(text(code).trim())) return "验证码错误";
        store.sms.remove(phone);
        return null;
    }

    private Object register(Req q) {
        String phone = text(q.p("Username", "UserName")).trim();
        String password = text(q.p("Password"));
        if (phone.isEmpty() || password.isEmpty()) return fail("请输入手机号和密码");
        if (store.byPhone(phone) != null) return fail("该手机号已注册");
        String err = useCode(phone, q.p("smsCode"));
        if (err != null) return fail(err);
        Store.User u = new Store.User();
        u.id = store.nextUser++;
        u.phone = phone;
        u.password = password;
        u.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        store.users.put(u.id, u);
        return done();
    }

    private Object modifyPassword(Req q) {
        String phone = text(q.p("Username", "UserName")).trim();
        String password = text(q.p("Password"));
        if (phone.isEmpty() || password.isEmpty()) return fail("请输入手机号和新密码");
        Store.User u = store.byPhone(phone);
        if (u == null) return fail("该手机号未注册");
        String err = useCode(phone, q.p("smsCode"));
        if (err != null) return fail(err);
        u.password = password;
        return done();
    }

    private Object sms(Req q) {
        String phone = text(q.p("phone")).trim();
        if (!phone.matches("\\d{5,15}")) return fail("请输入正确的手机号");
        String code = String.format("%04d", random.nextInt(10000));
        store.sms.put(phone, new Store.Sms(code, System.currentTimeMillis() + SMS_LIFETIME_MS));
        System.out.println("SMS " + phone + ": " + code);
        return done();
    }

    private byte[] sharePage(Req q, int id) {
        Store.Post p;
        synchronized (store) {
            p = store.posts.get(id);
        }
        String html = p == null ? "<html><body>帖子不存在</body></html>"
                : "<html><head><meta charset=\"utf-8\"><title>" + esc(p.title) + "</title></head><body><h1>"
                + esc(p.title) + "</h1><img src=\"" + url(q, p.cover) + "\"><p>" + esc(p.content) + "</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return text(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
