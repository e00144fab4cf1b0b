// Stand-in for the operator's HTTP server (not the real backend): one HttpServer on 127.0.0.1 at the
// port of web_base in src/main/res/values/settings.xml, serving BaseWeb "/", OperaterWeb "/oper/",
// ResourceWeb "/res/" (and, through PayGateway, ZhifuWeb "/zhifu/"). It works on stubs/data/server.json,
// loaded into memory at start; pictures and movies come from stubs/data/imges and stubs/data/movie.
package com.example.meika.recycletest.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OperatorServer {
    public final JsonObject data;
    /** Posts to savelogs.php and unloker.php: their fields plus "page". */
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    /** savemain.php bodies by dingdanhao, and savedetail.php bodies in arrival order. */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    public final List<JsonObject> details = new CopyOnWriteArrayList<>();
    /** Known scans: "zdid^code" -> {kind, user}. */
    public final Map<String, String[]> scans = new ConcurrentHashMap<>();
    /** Prize draws by order number (fudai_choujiang.php answers once per order). */
    public final Map<String, JsonObject> draws = new ConcurrentHashMap<>();
    public Random random = new Random();
    /** Pages a test has broken, until it removes them: true answers with an empty body, false with HTTP 404. */
    public final Map<String, Boolean> broken = new ConcurrentHashMap<>();
    public final PayGateway gateway = new PayGateway(this);
    public final int port;
    private final File dir;
    private final Gson gson = new Gson();
    private HttpServer http;

    public OperatorServer(File dataDir, int port) throws IOException {
        dir = dataDir;
        this.port = port;
        data = JsonParser.parseString(read(new File(dir, "server.json"))).getAsJsonObject();
    }

    /** Starts on the port of web_base, with stubs/data (paths from the project's root). */
    public static OperatorServer start() throws IOException {
        Matcher m = Pattern.compile("web_base\">http://127\\.0\\.0\\.1:(\\d+)/")
                .matcher(read(new File("src/main/res/values/settings.xml")));
        OperatorServer s = new OperatorServer(new File("stubs/data"), m.find() ? Integer.parseInt(m.group(1)) : 18080);
        s.begin();
        return s;
    }

    public void begin() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.createContext("/zhifu/", gateway::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "operator-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * A phone scanned a QR text shown by the kiosk ("zdid^kind^code"), as the official account tells
     * the server; user is the member's openid or the maintainer's id. False when it is not such a text.
     */
    public synchronized boolean scan(String qr, String user) {
        String[] p = qr.split("\\^");
        if (p.length < 3 || user == null) {
            return false;
        }
        scans.put(p[0] + "^" + p[p.length - 1], new String[]{p[1], user});
        return true;
    }

    public synchronized JsonObject terminal(String zdid) {
        return find("zhongduan", "zdid", zdid);
    }

    /** The stock of one channel of the terminal, or -1. */
    public synchronized int kucun(String zdid, int comid, int tongdao) {
        JsonObject d = channel(terminal(zdid), comid, tongdao);
        return d == null ? -1 : d.get("kucun").getAsInt();
    }

    public synchronized int jifen(String openid) {
        return find("members", "openid", openid).get("jifen").getAsInt();
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Query and form fields; a JSON body is kept whole under "". */
    static Map<String, String> fields(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String q = ex.getRequestURI().getRawQuery();
        Map<String, String> f = new LinkedHashMap<>();
        f.put("", body);
        String form = (q == null ? "" : q) + "&" + (type.contains("json") ? "" : body);
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return f;
    }

    static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m = Pattern.compile("/res/(imges|movie|apk)/([\\w.-]+)").matcher(path);
        if (m.matches()) {
            File f = new File(dir, m.group(1) + "/" + m.group(2));
            send(ex, f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0],
                    path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png"
                    : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg");
            return;
        }
        String reply;
        try {
            Map<String, String> f = fields(ex);
            synchronized (this) {
                reply = answer(path, f);
            }
        } catch (RuntimeException e) {
            reply = null;
        }
        send(ex, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8),
                "text/html; charset=utf-8");
    }

    private String answer(String path, Map<String, String> f) {
        String page = path.substring(path.lastIndexOf('/') + 1);
        if (broken.containsKey(page)) {
            return broken.get(page) ? "" : null;
        }
        if (path.startsWith("/save/admin/")) {
            return "getarea.php".equals(page) ? areas(f.get("kind"), f.getOrDefault("p", "")) : controlor(f.get(""));
        }
        if (!path.startsWith("/oper/")) {
            return null;
        }
        JsonObject t;
        switch (page) {
            case "fudai_getdetail.php":
                return layout(f.get("z"));
            case "savelogs.php":
            case "unloker.php":
                f.remove("");
                f.put("page", page);
                logs.add(f);
                return "ok";
            case "savekucun.php":
                t = channel(terminal(f.get("zd")), Integer.parseInt(f.get("com")), Integer.parseInt(f.get("td")));
                t.addProperty("kucun", Integer.parseInt(f.get("kc")));
                return "ok";
            case "buhuo.php":
                return buhuo(terminal(f.get("z")), f);
            case "savemain.php":
                t = JsonParser.parseString(f.get("")).getAsJsonObject();
                JsonElement openid = t.get("openid");
                if (orders.put(t.get("dingdanhao").getAsString(), t) == null && openid != null && t.get("jine").getAsDouble() < 0) {
                    JsonObject member = find("members", "openid", openid.getAsString());
                    member.addProperty("jifen", member.get("jifen").getAsInt() + (int) Math.round(t.get("jine").getAsDouble()));
                }
                return "ok";
            case "savedetail.php":
                details.add(JsonParser.parseString(f.get("")).getAsJsonObject());
                return "ok";
            case "orderquery.php":
                return "3".equals(f.get("k")) ? duihuan(f.get("d")) : jifenOf(f.get("z"), f.get("d"));
            case "saveduihuan.php":
                find("duihuanma", "code", f.get("d")).addProperty("used", true);
                return "ok";
            case "unlocker.php":
                return login(f.get("zd"), f.get("dd"));
            case "fudai_choujiang.php":
                return draw(f.get("z"), f.getOrDefault("dd", ""));
            case "getversion.php":
                t = data.getAsJsonObject("app").deepCopy();
                t.addProperty("url", "http://127.0.0.1:" + port + "/res/apk/" + t.remove("apk").getAsString());
                return t.toString();
            case "scan.php":
                return scan(f.get("q"), f.get("u")) ? "ok" : "err";
            default:
                return null;
        }
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject channel(JsonObject t, int comid, int tongdao) {
        for (JsonElement e : t.getAsJsonArray("detail")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("comid").getAsInt() == comid && d.get("tongdao").getAsInt() == tongdao) {
                return d;
            }
        }
        return null;
    }

    /** The terminal's ClientInfo: its channels joined with the goods they hold. */
    private String layout(String zdid) {
        JsonObject c = terminal(zdid).deepCopy();
        c.remove("zdid");
        for (JsonElement e : c.getAsJsonArray("detail")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject h = find("huowu", "huowuid", d.get("huowuid").getAsString());
            for (String k : h.keySet()) {
                d.add(k, h.get(k));
            }
        }
        return gson.toJson(c);
    }

    private String areas(String kind, String p) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("kind").getAsString().equals(kind) && ("1".equals(kind) || a.get("p").getAsString().equals(p))) {
                JsonObject o = new JsonObject();
                o.add("area", a.get("area"));
                o.add("areaname", a.get("areaname"));
                r.add(o);
            }
        }
        return r.toString();
    }

    /** gongneng names a table; do "q" selects the "data" columns of rows matching tiaojian, "u" sets "data". */
    private String controlor(String body) {
        String b = body.trim();
        JsonObject q = JsonParser.parseString(b.startsWith("{") ? b : "{" + b + "}").getAsJsonObject();
        JsonObject where = q.getAsJsonObject("tiaojian");
        List<JsonObject> rows = new ArrayList<>();
        JsonArray table = data.getAsJsonArray(q.get("gongneng").getAsString());
        for (JsonElement e : table == null ? new JsonArray() : table) {
            boolean ok = true;
            for (Map.Entry<String, JsonElement> w : where.entrySet()) {
                String k = w.getKey().replace("[~]", "");
                if (!k.matches("\\$\\d+\\$")) {
                    continue;
                }
                JsonElement v = e.getAsJsonObject().get(k);
                ok &= v != null && (k.equals(w.getKey()) ? v.getAsString().equals(w.getValue().getAsString())
                        : v.getAsString().contains(w.getValue().getAsString()));
            }
            if (ok) {
                rows.add(e.getAsJsonObject());
            }
        }
        JsonObject r = new JsonObject();
        if ("u".equals(q.get("do").getAsString())) {
            for (JsonObject row : rows) {
                for (Map.Entry<String, JsonElement> d : q.getAsJsonObject("data").entrySet()) {
                    row.add(d.getKey(), d.getValue());
                }
            }
            r.addProperty("count", rows.size());
            return r.toString();
        }
        if (where.has("ORDER")) {
            for (Map.Entry<String, JsonElement> o : where.getAsJsonObject("ORDER").entrySet()) {
                int dir = "DESC".equalsIgnoreCase(o.getValue().getAsString()) ? -1 : 1;
                rows.sort((x, y) -> dir * Double.compare(x.get(o.getKey()).getAsDouble(), y.get(o.getKey()).getAsDouble()));
            }
        }
        if (where.has("LIMIT")) {
            JsonArray l = where.getAsJsonArray("LIMIT");
            int from = Math.min(l.get(0).getAsInt(), rows.size());
            rows = rows.subList(from, Math.min(from + l.get(1).getAsInt(), rows.size()));
        }
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject o = new JsonObject();
            for (JsonElement c : q.getAsJsonArray("data")) {
                o.add(c.getAsString(), row.get(c.getAsString()));
            }
            out.add(o);
        }
        r.addProperty("count", out.size());
        r.add("data", out);
        return r.toString();
    }

    /** k=1: every channel filled to its capacity; k=2: channels c[i]/t[i] set to kc[i]. */
    private String buhuo(JsonObject t, Map<String, String> f) {
        if ("1".equals(f.get("k"))) {
            for (JsonElement e : t.getAsJsonArray("detail")) {
                e.getAsJsonObject().add("kucun", e.getAsJsonObject().get("rongliang"));
            }
            return "ok";
        }
        String[] c = f.get("c").split(","), td = f.get("t").split(","), kc = f.get("kc").split(",");
        for (int i = 0; i < td.length; i++) {
            channel(t, Integer.parseInt(c[i]), Integer.parseInt(td[i])).addProperty("kucun", Integer.parseInt(kc[i]));
        }
        return "ok";
    }

    /** k=1: the points of the member who scanned "zdid^jifen^code"; "" until the scan is known. */
    private String jifenOf(String zdid, String code) {
        String[] s = scans.get(zdid + "^" + code);
        JsonObject m = s == null || !"jifen".equals(s[0]) ? null : find("members", "openid", s[1]);
        if (m == null) {
            return "";
        }
        JsonObject r = new JsonObject();
        r.addProperty("user", s[1]);
        r.addProperty("dingdanhao", code);
        r.addProperty("zdid", zdid);
        r.add("jifen", m.get("jifen"));
        return r.toString();
    }

    /** k=3: the goods of an unused redemption code and what was already taken of them. */
    private String duihuan(String code) {
        JsonObject c = find("duihuanma", "code", code);
        JsonObject r = new JsonObject();
        JsonArray info = new JsonArray();
        if (c != null && !c.get("used").getAsBoolean()) {
            for (JsonElement e : c.getAsJsonArray("items")) {
                JsonObject i = e.getAsJsonObject().deepCopy();
                i.add("dingdanhao", c.get("dingdanhao"));
                info.add(i);
            }
        }
        r.add("duihuaninfo", info);
        r.add("duihuandetail", info.size() > 0 ? c.get("lingqu") : new JsonArray());
        return r.toString();
    }

    /** The maintainer who scanned this terminal's login QR (code), or "" until then. */
    private String login(String zdid, String code) {
        String[] s = scans.get(zdid + "^" + code);
        JsonObject w = s == null || !"login".equals(s[0]) ? null : find("weihu", "user", s[1]);
        if (w == null) {
            return "";
        }
        JsonObject r = new JsonObject();
        r.addProperty("zdid", zdid);
        r.addProperty("code", code);
        r.add("user", w.get("name"));
        return r.toString();
    }

    /** Draws one of the terminal's prizes by weight (gailv); bh is its 1-based slice, "0" for none. */
    private String draw(String zdid, String dd) {
        JsonObject t = terminal(zdid);
        JsonObject r = new JsonObject();
        r.addProperty("had", 0);
        r.addProperty("jp", "");
        r.addProperty("bh", "0");
        if (t == null || dd.isEmpty() || draws.containsKey(dd)) {
            return r.toString();
        }
        JsonArray p = t.getAsJsonArray("choujiangresdetail");
        int total = 0;
        for (JsonElement e : p) {
            total += e.getAsJsonObject().get("gailv").getAsInt();
        }
        int n = total > 0 ? random.nextInt(total) : -1;
        for (int i = 0; i < p.size() && n >= 0; i++) {
            JsonObject jp = p.get(i).getAsJsonObject();
            n -= jp.get("gailv").getAsInt();
            if (n < 0) {
                r.add("had", jp.get("had"));
                r.add("jp", jp.get("wenzi"));
                r.addProperty("bh", "" + (i + 1));
                draws.put(dd, r);
            }
        }
        return r.toString();
    }
}
