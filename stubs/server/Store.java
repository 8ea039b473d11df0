// Stand-in API server (the app's real backend is not available): the in-memory state, seeded from seed.json.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Users, catalog, posts, comments, likes, votes, follows, SMS codes and media files of one server. */
final class Store {

    static final class User {
        int id;
        String phone, password, nickName, signature, emotional, job, area, level;
        String avatar;      // media path, null = default avatar
        int sex = 1;
        Integer birthday;   // bare year, null = unset
    }

    static final class Node {
        int id, level;      // 1 category, 2 brand, 3 product
        Integer parent;
        String name, img;
        boolean rec;
    }

    static final class Post {
        int id, author, flag, playTotal;   // flag 1 = picture, 2 = video
        String title, content, tags = "", tagstype = "", cover, video, time;
        Integer category;
        boolean banner;
        final List<String> images = new ArrayList<>();
    }

    static final class Comment {
        int id, post, user;
        String content, time;
    }

    static final class Media {
        final byte[] data;
        final String type;

        Media(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    static final class Sms {
        final String code;
        final long expires;

        Sms(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    final Map<Integer, User> users = new TreeMap<>();
    final Map<Integer, Node> nodes = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new TreeMap<>();
    final Map<Integer, Comment> comments = new TreeMap<>();
    final Set<String> likes = new HashSet<>();          // "user:post"
    final Set<String> commentLikes = new HashSet<>();   // "user:comment"
    final Set<String> follows = new HashSet<>();        // "follower:followee"
    final Map<String, Integer> votes = new HashMap<>(); // "user:post" -> 1 good / -1 bad
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, Media> media = new HashMap<>();   // path such as "media/cover-1.png"
    int nextUser, nextPost, nextComment, nextUpload = 1;

    static String key(int a, int b) {
        return a + ":" + b;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    // ---- derived values ----

    int postLikes(int post) {
        int n = 0;
        for (String k : likes) if (k.endsWith(":" + post)) n++;
        return n;
    }

    int votesOf(int post, int sign) {
        int n = 0;
        for (Map.Entry<String, Integer> e : votes.entrySet()) {
            if (e.getKey().endsWith(":" + post) && e.getValue() == sign) n++;
        }
        return n;
    }

    int commentLikeCount(int comment) {
        int n = 0;
        for (String k : commentLikes) if (k.endsWith(":" + comment)) n++;
        return n;
    }

    int fans(int user) {
        int n = 0;
        for (String k : follows) if (k.endsWith(":" + user)) n++;
        return n;
    }

    int likesReceived(int user) {
        int n = 0;
        for (Post p : posts.values()) if (p.author == user) n += postLikes(p.id);
        return n;
    }

    /** True when node id is {@code root} or lies below it. */
    boolean under(Integer id, int root) {
        while (id != null) {
            if (id == root) return true;
            Node n = nodes.get(id);
            id = n == null ? null : n.parent;
        }
        return false;
    }

    List<Node> children(Integer parent, int level) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes.values()) {
            if (n.level == level && (parent == null || parent.equals(n.parent))) out.add(n);
        }
        return out;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** Stores bytes under a new media path and returns the path. */
    String upload(String field, String filename, String type, byte[] data) {
        String ext = "";
        if (filename != null && filename.lastIndexOf('.') >= 0) {
            ext = filename.substring(filename.lastIndexOf('.')).toLowerCase().replaceAll("[^.a-z0-9]", "");
        }
        if (type == null || type.isEmpty()) type = typeFor(ext);
        String path = ("media/up-" + (nextUpload++) + "-" + field + ext).toLowerCase();
        media.put(path, new Media(data, type));
        return path;
    }

    static String typeFor(String ext) {
        switch (ext) {
            case ".png": return "image/png";
            case ".jpg": case ".jpeg": return "image/jpeg";
            case ".gif": return "image/gif";
            case ".mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    // ---- seed ----

    @SuppressWarnings("unchecked")
    static Store seeded() {
        Store s = new Store();
        Map<String, Object> seed = (Map<String, Object>) Json.parse(readSeed());
        for (Object o : list(seed, "users")) {
            Map<String, Object> m = (Map<String, Object>) o;
            User u = new User();
            u.id = num(m, "id", 0);
            u.phone = str(m, "phone");
            u.password = str(m, "password");
            u.nickName = str(m, "nickName");
            u.signature = str(m, "signature");
            u.emotional = str(m, "emotional");
            u.job = str(m, "job");
            u.area = str(m, "area");
            u.level = str(m, "level");
            u.sex = num(m, "sex", 1);
            u.birthday = m.get("birthday") == null ? null : num(m, "birthday", 0);
            if (!Boolean.FALSE.equals(m.get("avatar"))) u.avatar = s.png("avatar-" + u.id, 0xF4A261, u.id);
            s.users.put(u.id, u);
        }
        for (Object o : list(seed, "catalog")) {
            Map<String, Object> c = (Map<String, Object>) o;
            Node cat = s.node(c, 1, null, 0x8E7DBE, "category-");
            for (Object b : list(c, "brands")) {
                Node brand = s.node((Map<String, Object>) b, 2, cat.id, 0xE76F51, "brand-");
                for (Object p : list((Map<String, Object>) b, "products")) {
                    s.node((Map<String, Object>) p, 3, brand.id, 0xE76F51, "brand-");
                }
            }
        }
        for (Object o : list(seed, "posts")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Post p = new Post();
            p.id = num(m, "id", 0);
            p.author = num(m, "user", 1);
            p.flag = "video".equals(m.get("kind")) ? 2 : 1;
            p.title = str(m, "title");
            p.content = str(m, "content");
            if (m.get("tags") != null) p.tags = str(m, "tags");
            if (p.tags.isEmpty()) {
                p.tagstype = str(m, "tagstype");
                p.category = num(m, "category", 0);
            }
            p.time = m.get("time") == null ? now() : str(m, "time");
            p.playTotal = num(m, "plays", 0);
            p.banner = Boolean.TRUE.equals(m.get("banner"));
            p.cover = s.png("cover-" + p.id, 0x2A9D8F, p.id);
            if (p.flag == 2) {
                p.video = "media/video-" + p.id + ".mp4";
                s.media.put(p.video, new Media(placeholderVideo(), "video/mp4"));
            }
            for (int k = 0; k < num(m, "pics", 0); k++) p.images.add(s.png("pic-" + p.id + "-" + k, 0x457B9D, p.id + k));
            s.posts.put(p.id, p);
        }
        for (Object o : list(seed, "likes")) s.likes.add(pair(o, 0, 1));
        for (Object o : list(seed, "follows")) s.follows.add(pair(o, 0, 1));
        for (Object o : list(seed, "commentLikes")) s.commentLikes.add(pair(o, 0, 1));
        for (Object o : list(seed, "votes")) s.votes.put(pair(o, 0, 1), ((Number) ((List<Object>) o).get(2)).intValue());
        int cid = 1;
        for (Object o : list(seed, "comments")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Comment c = new Comment();
            c.id = cid++;
            c.post = num(m, "post", 0);
            c.user = num(m, "user", 0);
            c.content = str(m, "content");
            c.time = m.get("time") == null ? now() : str(m, "time");
            s.comments.put(c.id, c);
        }
        s.nextUser = s.users.isEmpty() ? 1 : ((TreeMap<Integer, User>) s.users).lastKey() + 1;
        s.nextPost = s.posts.isEmpty() ? 1 : ((TreeMap<Integer, Post>) s.posts).lastKey() + 1;
        s.nextComment = cid;
        s.png("avatar-default", 0xB0B0B0, 0);
        s.png("splash", 0xE9C46A, 0);
        s.media.put("download/greedyghost.apk", new Media(placeholderApk(), "application/vnd.android.package-archive"));
        return s;
    }

    private Node node(Map<String, Object> m, int level, Integer parent, int colour, String img) {
        Node n = new Node();
        n.id = num(m, "id", 0);
        n.level = level;
        n.parent = parent;
        n.name = str(m, "name");
        n.rec = Boolean.TRUE.equals(m.get("rec"));
        n.img = png(img + n.id, colour, n.id);
        nodes.put(n.id, n);
        return n;
    }

    private static String readSeed() {
        try (InputStream in = Server.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // fall back to the file beside the sources
        }
        try {
            return new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found (classpath server/seed.json or stubs/server/seed.json)", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    private static String str(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? null : v.toString();
    }

    private static int num(Map<String, Object> m, String k, int def) {
        Object v = m.get(k);
        return v instanceof Number ? ((Number) v).intValue() : def;
    }

    @SuppressWarnings("unchecked")
    private static String pair(Object o, int a, int b) {
        List<Object> l = (List<Object>) o;
        return key(((Number) l.get(a)).intValue(), ((Number) l.get(b)).intValue());
    }

    // ---- generated placeholder files ----

    /** Makes a solid square PNG of the kind's colour (shaded by n), stores it and returns its path. */
    String png(String name, int rgb, int n) {
        String path = "media/" + name + ".png";
        float f = 1f - (n % 5) * 0.12f;
        int r = (int) (((rgb >> 16) & 255) * f), g = (int) (((rgb >> 8) & 255) * f), b = (int) ((rgb & 255) * f);
        media.put(path, new Media(solidPng(96, r, g, b), "image/png"));
        return path;
    }

    static byte[] solidPng(int size, int r, int g, int b) {
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;   // filter: none
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};  // 8-bit RGB
        int32(ihdr, 0, size);
        int32(ihdr, 4, size);
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void int32(byte[] a, int off, int v) {
        a[off] = (byte) (v >>> 24);
        a[off + 1] = (byte) (v >>> 16);
        a[off + 2] = (byte) (v >>> 8);
        a[off + 3] = (byte) v;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        int32(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        int32(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    /** A few bytes shaped like the start of an MP4 (an ftyp box); not playable video. */
    static byte[] placeholderVideo() {
        byte[] v = new byte[32];
        System.arraycopy(new byte[]{0, 0, 0, 32, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                'i', 's', 'o', 'm', 'i', 's', 'o', '2', 'a', 'v', 'c', '1', 'm', 'p', '4', '1'}, 0, v, 0, 32);
        return v;
    }

    /** A small zip standing in for the update download (it is not an APK of the app). */
    static byte[] placeholderApk() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("README.txt"));
            z.write("greedyghost stand-in update file\n".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }
}
