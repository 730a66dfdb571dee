// Stands in for the app's servers: BASE_URL (api/), BASE_NOVEL_URL (novel/) and BASE_FILE_URL (file/), in-process for tests.
package stubserver;

import static stubserver.Catalog.GSON;
import static stubserver.Catalog.page;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.*;
import javax.imageio.ImageIO;
import stubserver.Catalog.Book;

public final class StubServer {
    private record Res(int status, String type, byte[] body) {}
    private static final class User {
        final String id, guest; final long created = System.currentTimeMillis(); long readDuration;
        final List<Integer> shelf = new ArrayList<>();
        final LinkedHashMap<Integer, String> history = new LinkedHashMap<>(); // book id -> chapter_id, latest last
        final List<Map<String, Object>> feedback = new ArrayList<>();
        User(String id, String guest) { this.id = id; this.guest = guest; }
    }

    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static boolean remote; // the port was already served by another copy of this class (another class loader)
    private static int port;
    private static Catalog cat;
    private static String host;
    private static final Map<String, User> tokens = new HashMap<>(), guests = new HashMap<>();
    private static final Map<String, byte[]> uploads = new HashMap<>(), art = new HashMap<>();
    private static final Map<Integer, Integer> reads = new HashMap<>();
    private static final Map<Integer, Integer> batches = new HashMap<>();
    private static final List<JsonObject> reports = new ArrayList<>(); // chapter reports, oldest first
    private static int seq, userSeq;
    private static String[] newest; // {version, is_force} the config names as newest; null: the requested version

    private StubServer() {}

    /** Starts the stand-in once; returns its port (system property baonovel.port, default 18765). */
    public static synchronized int start() {
        if (server != null || remote) return port;
        port = Integer.getInteger("baonovel.port", 18765);
        cat = new Catalog();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (BindException e) {
            remote = true;
            return port;
        } catch (IOException e) { throw new UncheckedIOException(e); }
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; }));
        server.start();
        return port;
    }

    /** Restores the initial state: no users, shelves, history, feedback, uploads or read counts. */
    public static void reset() {
        start();
        if (remote) {
            post("stub/reset");
            return;
        }
        synchronized (LOCK) { clear(); }
    }

    /** Has the copy of this class that serves the port (in another class loader) do api/path. */
    private static void post(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/" + path).openConnection();
            c.setRequestMethod("POST");
            c.getResponseCode();
            c.disconnect();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** The chapter reports received (v1/book/report bodies), oldest first; asked over HTTP, as reset is. */
    public static List<JsonObject> reports() {
        start();
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/api/stub/reports").openStream()) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data"))
                l.add(e.getAsJsonObject());
            return l;
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Makes the config name version as the newest one, forced when isForce is "1", until reset. */
    public static void setNewestVersion(String version, String isForce) {
        start();
        if (remote) post("stub/newest?version=" + version + "&is_force=" + isForce);
        else synchronized (LOCK) { newest = new String[]{version, isForce}; }
    }

    private static void clear() {
        tokens.clear(); guests.clear(); uploads.clear(); reads.clear(); batches.clear(); reports.clear();
        seq = 0;
        userSeq = 10000;
        newest = null;
    }

    static { clear(); }

    private static void handle(HttpExchange ex) throws IOException {
        Res r;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String h = ex.getRequestHeaders().getFirst("Host");
            synchronized (LOCK) {
                host = "http://" + (h == null ? "localhost:" + port : h);
                r = route(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()), in, ex.getRequestHeaders());
            }
        } catch (RuntimeException e) {
            r = new Res(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        if (r.body().length > 0) ex.getResponseBody().write(r.body());
        ex.close();
    }

    private static Res route(String method, String path, Map<String, String> q, byte[] in, Headers h) {
        if (path.startsWith("/api/")) return api(method + " " + path.substring(5), q, in, h);
        if (path.startsWith("/novel/api/book/")) return novel(path.substring(16));
        if (path.startsWith("/file/")) return file(path.substring(6));
        return notFound();
    }

    // ---------------------------------------------------------------- BASE_URL (api/)
    private static Res api(String key, Map<String, String> q, byte[] in, Headers h) {
        User u = tokens.get(String.valueOf(h.getFirst("token")));
        String text = new String(in, StandardCharsets.UTF_8).trim();
        JsonObject b = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        int p = num(q.get("p"), 1), psize = num(q.get("psize"), 10);
        boolean needsUser = key.matches("(GET|PUT) v1/user/info|POST v1/user/feedback|POST v1/upload/image|(POST|DELETE) v1/book/(shelf|history)");
        if (needsUser && u == null) return err(401, "not logged in");
        switch (key) {
            case "GET v1/agreement": {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : cat.site.getAsJsonArray("agreement"))
                    l.add(map("name", e.getAsJsonArray().get(0).getAsString(), "url", "{host}/file/page/" + e.getAsJsonArray().get(1).getAsString() + ".html"));
                return ok(l);
            }
            case "POST v1/verify":
                return ok(map("verify", 0, "dec", cat.site.get("verify_dec").getAsString(), "url", "{host}/file/page/verify.html"));
            case "POST v1/ad/report":
                return ok(map("verify", 1, "dec", "", "url", ""));
            case "POST v2/user/login": {
                String guest = str(b, "guest_id");
                User nu = guests.get(guest);
                if (nu == null || guest.isEmpty()) {
                    nu = new User(String.valueOf(++userSeq), guest);
                    nu.feedback.add(msg("0", "您好，这里是意见反馈。请描述您遇到的问题，我们会尽快回复。", ""));
                    if (!guest.isEmpty()) guests.put(guest, nu);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, nu);
                Map<String, Object> d = map("id", nu.id, "user_id", nu.id, "user_number", nu.id, "token", token,
                        "token_expire", (int) (System.currentTimeMillis() / 1000 + 30 * 86400), "nick_name", "书友" + nu.id,
                        "cover", "img/avatar/" + nu.id + ".png", "phone", "", "gender", 0, "is_vip", 0, "book_balance", 0,
                        "total_book_balance", 0, "uuid", nu.guest, "create_time", time(nu.created, "yyyy-MM-dd HH:mm"),
                        "gmt_create", time(nu.created, "yyyy-MM-dd HH:mm:ss"), "login_ip", "127.0.0.1");
                return ok(d);
            }
            case "GET v1/user/info":
                return ok(info(u));
            case "PUT v1/user/info": {
                try {
                    u.readDuration = Long.parseLong(str(b, "read_duration"));
                } catch (NumberFormatException e) { return err(1, "read_duration must be a number of seconds"); }
                return ok(info(u));
            }
            case "GET v1/user/feedback":
                return ok(map("total_pn", 1, "msg_list", u == null ? List.of() : u.feedback));
            case "POST v1/user/feedback": {
                String m = str(b, "msg"), img = str(b, "img");
                if (m.isEmpty() && img.isEmpty()) return err(1, "empty message");
                Map<String, Object> mine = msg(u.id, m, img);
                if (!str(b, "book_id").isEmpty()) { mine.put("book_id", str(b, "book_id")); mine.put("chapter_id", str(b, "chapter_id")); }
                Map<String, Object> reply = msg("0", img.isEmpty() ? "已收到您的反馈：“" + m + "”，我们会尽快处理。" : "已收到您的截图，我们会尽快查看。", "");
                u.feedback.add(mine);
                u.feedback.add(reply);
                return ok(List.of(mine, reply));
            }
            case "POST v1/upload/image": {
                Map<String, Object[]> parts = multipart(h.getFirst("Content-Type"), in);
                Object[] f = parts.get("file");
                if (f == null || ((byte[]) f[1]).length == 0) return err(1, "no file");
                String type = parts.containsKey("file_type") ? new String((byte[]) parts.get("file_type")[1], StandardCharsets.UTF_8).replaceAll("\\W", "") : "";
                String name = (String) f[0], ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase().replaceAll("\\W", "") : "";
                String obj = "upload/" + (type.isEmpty() ? "file" : type) + "/" + (++seq) + "." + (ext.isEmpty() ? "jpg" : ext);
                uploads.put(obj, (byte[]) f[1]);
                return ok(map("object", obj, "url", "{host}/file/" + obj));
            }
            case "GET v1/book/shelf":
                return ok(u == null ? List.of() : page(u.shelf, p, psize));
            case "POST v1/book/shelf": {
                Book bk = book(str(b, "book_id"));
                if (bk == null) return err(404, "no such book");
                if (!u.shelf.contains(bk.id())) u.shelf.add(bk.id());
                return ok(u.shelf);
            }
            case "DELETE v1/book/shelf": {
                if (b.has("book_list")) for (JsonElement e : b.getAsJsonArray("book_list")) u.shelf.remove((Integer) e.getAsInt());
                return ok(u.shelf);
            }
            case "GET v1/book/tip":
                return ok(page(search(q.get("k"), false), p, psize).stream()
                        .map(x -> map("book_id", "" + x.id(), "book_name", x.name(), "author_name", x.author())).collect(Collectors.toList()));
            case "GET v1/book/list": {
                List<Book> all = search(q.get("k"), true), found = page(all, p, psize), rec = List.of();
                if (p <= 1) rec = all.isEmpty() ? page(cat.query("0", 0, "read", reads), 1, 4)
                        : cat.query("0", all.get(0).cat(), "read", reads).stream().filter(x -> !all.contains(x)).limit(3).collect(Collectors.toList());
                return ok(map("book", views(found), "recommend", views(rec)));
            }
            case "GET v1/book/detail": {
                Book bk = book(q.get("book_id"));
                return bk == null ? err(404, "no such book") : json(map("code", 0, "msg", "ok", "result", detail(bk)));
            }
            case "GET v1/book/recommend": {
                JsonObject c = cat.cats.get(num(q.get("category_id"), 0));
                int cid = c == null ? 0 : c.get("id").getAsInt(), n = num(q.get("psize"), 3);
                List<Book> l = new ArrayList<>(cat.query(c == null ? "0" : c.get("gender").getAsString(), cid, "read", reads));
                for (Book x : cat.query(c == null ? "0" : c.get("gender").getAsString(), 0, "read", reads)) if (!l.contains(x)) l.add(x);
                int k = batches.merge(cid, 1, Integer::sum) - 1;
                if (!l.isEmpty()) Collections.rotate(l, -(k * n % l.size()));
                return ok(views(l.subList(0, Math.min(n, l.size()))));
            }
            case "GET v1/book/history": {
                List<Object> l = new ArrayList<>();
                if (u != null) {
                    List<Integer> ids = new ArrayList<>(u.history.keySet());
                    Collections.reverse(ids);
                    for (int id : ids) {
                        Book bk = cat.books.get(id);
                        Map<String, Object> m = cat.view(bk, reads.getOrDefault(id, 0));
                        String c = u.history.get(id);
                        int ci = num(c, 0);
                        m.put("chapter_id", c);
                        m.put("read_chapter_name", ci >= 1 && ci <= bk.ch().size() ? bk.ch().get(ci - 1)[0] : "");
                        l.add(m);
                    }
                }
                return ok(page(l, p, psize));
            }
            case "POST v1/book/history": {
                Book bk = book(str(b, "book_id"));
                if (bk == null) return err(404, "no such book");
                u.history.remove(bk.id());
                u.history.put(bk.id(), str(b, "chapter_id"));
                return ok(null);
            }
            case "POST v1/book/report": {
                if (book(str(b, "book_id")) == null) return err(404, "no such book");
                reports.add(b);
                return ok(null);
            }
            case "GET v1/chan/book": {
                Map<String, Object> prof = profile(q.get("chan_id"));
                if (prof == null) return err(404, "no such channel");
                prof.put("chan", page((List<?>) prof.get("chan"), p, psize));
                Map<String, Object> m = map("code", 0, "msg", "ok");
                m.putAll(prof);
                return json(m);
            }
            case "GET stub/reports":
                return ok(reports);
            case "POST stub/newest":
                newest = new String[]{q.get("version"), q.get("is_force")};
                return ok(null);
            case "POST stub/reset":
                clear();
                return ok(null);
            default:
                return notFound();
        }
    }

    private static Map<String, Object> info(User u) {
        return map("id", u.id, "user_id", u.id, "user_number", u.id, "nick_name", "书友" + u.id, "cover", "img/avatar/" + u.id + ".png",
                "phone", "", "gender", "0", "uuid", u.guest, "create_time", time(u.created, "yyyy-MM-dd HH:mm"),
                "gmt_create", time(u.created, "yyyy-MM-dd HH:mm:ss"), "is_vip", "0", "book_balance", "0", "total_book_balance", "0",
                "book_currency", "0", "vip_effective_time", "", "vip_expire_time", "", "wechat_openid", "", "wechat_unionid", "",
                "read_duration", "" + u.readDuration, "promotion", cat.site.get("promotion"));
    }

    private static Map<String, Object> msg(String sender, String text, String img) {
        return map("send_id", sender, "msg", text, "img", img, "create_time", time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
    }

    /** Name or author contains k (case-insensitive); with cats, the category name too. Name hits first, each by reads. */
    private static List<Book> search(String k, boolean cats) {
        String s = k == null ? "" : k.trim().toLowerCase();
        if (s.isEmpty()) return List.of();
        List<Book> all = cat.query("0", 0, "read", reads), l = new ArrayList<>();
        for (Book x : all) if (x.name().toLowerCase().contains(s)) l.add(x);
        for (Book x : all) if (!l.contains(x) && (x.author().toLowerCase().contains(s)
                || cats && cat.cats.get(x.cat()).get("name").getAsString().contains(s))) l.add(x);
        return l;
    }

    // ---------------------------------------------------------------- BASE_NOVEL_URL (novel/api/book/...)
    private static final Pattern NOVEL = Pattern.compile("(detail|chapter|content)/(\\d+)/(\\d+)(?:/(list|\\d+))?\\.json");

    private static Res novel(String sub) {
        Matcher m = NOVEL.matcher(sub);
        if (!m.matches()) return notFound();
        Book b = book(m.group(3));
        if (b == null || b.id() / 1000 != num(m.group(2), -1)) return notFound();
        String what = m.group(1), last = m.group(4);
        if (what.equals("detail") && last == null) return des3(map("code", 0, "msg", "ok", "result", detail(b)));
        if (what.equals("chapter") && "list".equals(last)) return des3(map("code", 0, "message", "ok", "result", chapters(b)));
        int c = num(last, 0);
        if (!what.equals("content") || c < 1 || c > b.ch().size()) return notFound();
        reads.merge(b.id(), 1, Integer::sum);
        return des3(map("code", 0, "msg", "ok", "chapter_id", "" + c, "chapter_name", b.ch().get(c - 1)[0], "content", b.ch().get(c - 1)[1]));
    }

    private static Map<String, Object> detail(Book b) {
        Map<String, Object> m = cat.view(b, reads.getOrDefault(b.id(), 0));
        m.put("chapters", chapters(b));
        return m;
    }

    private static List<Object> chapters(Book b) {
        List<Object> l = new ArrayList<>();
        int n = b.ch().size();
        for (int i = 0; i < n; i++)
            l.add(map("_id", "" + (i + 1), "chapter_name", b.ch().get(i)[0], "chapter_level", "0", "is_show", 1,
                    "words_count", "" + b.ch().get(i)[1].length(), "is_free", "1", "uptime", "" + (b.up() - (n - 1 - i) * 86400L)));
        return l;
    }

    // ---------------------------------------------------------------- BASE_FILE_URL (file/...)
    private static final String V = "bigelansejdxs-([^-]+)-.+?-";
    private static final Pattern CONF = Pattern.compile("conf/init-bigelansejdxs-([^-]+)-.+\\.json"),
            AD = Pattern.compile("ad/bigelansejdxs-.+\\.json"),
            BOOK = Pattern.compile("book/" + V + "(shelf-top|shelf-dialog|topsearch|rank-(\\d+)|cat-(\\d+)|rank-book-(\\d+)-(\\d+)|cat-book-(\\d+)-(\\d+))\\.json"),
            CHAN = Pattern.compile("chan/" + V + "(top|(\\w+)-profile|book-(\\w+)-(\\d+))\\.json"),
            PAGE = Pattern.compile("page/(\\w+)\\.html");

    private static Res file(String sub) {
        if (uploads.containsKey(sub)) {
            String ext = sub.substring(sub.lastIndexOf('.') + 1);
            return new Res(200, ext.matches("png|gif|webp") ? "image/" + ext : ext.matches("jpe?g") ? "image/jpeg" : "application/octet-stream", uploads.get(sub));
        }
        if (sub.matches("img/[\\w/]+\\.png")) return new Res(200, "image/png", art.computeIfAbsent(sub, StubServer::png));
        Matcher m;
        if ((m = PAGE.matcher(sub)).matches() && cat.site.getAsJsonObject("page").has(m.group(1))) {
            JsonArray a = cat.site.getAsJsonObject("page").getAsJsonArray(m.group(1));
            String t = a.get(0).getAsString();
            return new Res(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h3>"
                    + t + "</h3>" + a.get(1).getAsString() + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (sub.equals("apk/bigelansejdxs.apk") && newest != null)
            return new Res(200, "application/vnd.android.package-archive", ("stand-in APK " + newest[0]).getBytes(StandardCharsets.UTF_8));
        if (!sub.startsWith("zyxs/v2/")) return notFound();
        sub = sub.substring(8);
        if ((m = CONF.matcher(sub)).matches()) {
            JsonObject c = cat.site.getAsJsonObject("conf").deepCopy();
            c.getAsJsonObject("newest_version").addProperty("version", newest == null ? m.group(1) : newest[0]);
            if (newest != null) c.getAsJsonObject("newest_version").addProperty("is_force", newest[1]);
            return des3(c);
        }
        if (AD.matcher(sub).matches()) return des3(ad());
        if ((m = BOOK.matcher(sub)).matches()) {
            String f = m.group(2);
            if (f.equals("shelf-top")) return des3(views(cat.ids("shelf_top")));
            if (f.equals("shelf-dialog")) return des3(views(cat.ids("shelf_dialog")));
            if (f.equals("topsearch")) return des3(views(cat.ids("hot")));
            if (m.group(3) != null) return des3(pick("rank", m.group(3)));
            if (m.group(4) != null) return des3(pick("cat", m.group(4)));
            String rank = m.group(5) != null ? m.group(5) : null, id = rank != null ? rank : m.group(7);
            JsonObject o = rank != null ? find("rank", id) : cat.cats.get(num(id, 0));
            if (o == null) return notFound();
            List<Book> l = rank != null ? cat.query(o.get("gender").getAsString(), 0, o.get("sort").getAsString(), reads)
                    : cat.query(o.get("gender").getAsString(), o.get("id").getAsInt(), "read", reads);
            return des3(views(page(l, num(rank != null ? m.group(6) : m.group(8), 1), Catalog.PAGE)));
        }
        if ((m = CHAN.matcher(sub)).matches()) {
            if (m.group(2).equals("top")) return des3(map("chan", cat.site.get("chan"), "chan_version", "1"));
            if (m.group(3) != null) {
                Map<String, Object> prof = profile(m.group(3));
                return prof == null ? notFound() : des3(prof);
            }
            List<Book> l = tmpBooks(m.group(4));
            return l == null ? notFound() : des3(views(page(l, num(m.group(5), 1), Catalog.PAGE)));
        }
        return notFound();
    }

    /** Ranks or categories of one gender, as [{id, name, gender}]. */
    private static List<Object> pick(String key, String gender) {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : cat.site.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("gender").getAsString().equals(gender)) l.add(map("id", o.get("id").getAsInt(), "name", o.get("name").getAsString(), "gender", gender));
        }
        return l;
    }

    private static JsonObject find(String key, String id) {
        for (JsonElement e : cat.site.getAsJsonArray(key)) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static List<Book> tmpBooks(String tmpId) {
        JsonObject t = cat.site.getAsJsonObject("tmp").getAsJsonObject(tmpId);
        return t == null ? null : cat.query(t.get("g").getAsString(), t.has("cat") ? t.get("cat").getAsInt() : 0, t.get("sort").getAsString(), reads);
    }

    private static Map<String, Object> profile(String pid) {
        JsonObject p = pid == null ? null : cat.site.getAsJsonObject("profile").getAsJsonObject(pid);
        if (p == null) return null;
        List<Object> chan = new ArrayList<>();
        for (JsonElement e : p.getAsJsonArray("chan")) {
            JsonArray a = e.getAsJsonArray();
            String t = a.get(0).getAsString();
            int n = a.get(2).getAsInt();
            chan.add(map("chan_name", cat.site.getAsJsonObject("tmp").getAsJsonObject(t).get("name").getAsString(), "book_num", "" + n,
                    "direction", a.get(1).getAsString(), "tmp_id", t, "book", views(page(tmpBooks(t), 1, n))));
        }
        return map("show_rank_cat", p.get("show_rank_cat").getAsString(), "banner", p.get("banner"), "panel", cat.site.get("panel"), "chan", chan);
    }

    /** AdResponse: every position's entries get ad_default, then their own overrides. */
    private static Map<String, Object> ad() {
        JsonObject adver = cat.site.getAsJsonObject("adver");
        Map<String, Object> pos = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : cat.site.getAsJsonObject("ad").entrySet()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement x : e.getValue().getAsJsonArray()) {
                JsonArray a = x.getAsJsonArray();
                String code = a.get(0).getAsString();
                JsonObject o = cat.site.getAsJsonObject("ad_default").deepCopy();
                o.addProperty("position", e.getKey());
                o.addProperty("adver_code", code);
                o.addProperty("ad_key", a.get(1).getAsString());
                o.addProperty("ad_app_id", adver.getAsJsonObject(code).get("app_id").getAsString());
                o.addProperty("rit", code.equals("gromore") ? adver.getAsJsonObject(code).get("rit").getAsString() : "");
                if (a.size() > 2) for (Map.Entry<String, JsonElement> v : a.get(2).getAsJsonObject().entrySet()) o.add(v.getKey(), v.getValue());
                list.add(o);
            }
            pos.put(e.getKey(), map("ad_version", cat.site.get("ad_version").getAsString(), "ad_list", list));
        }
        return map("adver", adver, "position", pos);
    }

    private static byte[] png(String path) {
        boolean cover = path.startsWith("img/cover/"), banner = path.startsWith("img/banner/");
        BufferedImage im = new BufferedImage(banner ? 360 : cover ? 120 : 96, banner ? 150 : cover ? 160 : 96, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) im.getRaster().getDataBuffer()).getData(), java.awt.Color.HSBtoRGB(Math.floorMod(path.hashCode(), 360) / 360f, 0.45f, 0.85f));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", out);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers
    private static Book book(String id) { return cat.books.get(num(id, -1)); }

    private static List<Object> views(List<Book> l) {
        return l.stream().map(b -> (Object) cat.view(b, reads.getOrDefault(b.id(), 0))).collect(Collectors.toList());
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Res json(Object o) {
        return new Res(200, "application/json; charset=utf-8", GSON.toJson(o).replace("{host}", host).getBytes(StandardCharsets.UTF_8));
    }

    private static Res ok(Object data) { return json(map("code", 0, "msg", "ok", "data", data)); }

    private static Res err(int code, String msg) { return json(map("code", code, "msg", msg)); }

    /** A Des3Bean: {"code":0,"msg":"ok","data":"<Base64 of 3DES(JSON)>"}. */
    private static Res des3(Object payload) { return ok(Catalog.des3(GSON.toJson(payload).replace("{host}", host))); }

    private static Res notFound() { return new Res(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); }

    private static int num(String s, int d) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return d; }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String time(long ms, String pattern) { return new SimpleDateFormat(pattern).format(new Date(ms)); }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** multipart/form-data: part name -> {filename, bytes}. */
    private static Map<String, Object[]> multipart(String type, byte[] body) {
        Map<String, Object[]> parts = new HashMap<>();
        Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (bm == null || !bm.find()) return parts;
        String s = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + bm.group(1);
        int i = s.indexOf(sep);
        while (i >= 0 && !s.startsWith("--", i + sep.length())) {
            int head = i + sep.length() + 2, data = s.indexOf("\r\n\r\n", head), next = data < 0 ? -1 : s.indexOf("\r\n" + sep, data);
            if (next < 0) break;
            String headers = new String(body, head, data - head, StandardCharsets.UTF_8);
            Matcher n = Pattern.compile("(?:^|[; ])name=\"([^\"]*)\"").matcher(headers), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (n.find()) parts.put(n.group(1), new Object[]{f.find() ? f.group(1) : "", Arrays.copyOfRange(body, data + 4, next)});
            i = next + 2;
        }
        return parts;
    }
}
