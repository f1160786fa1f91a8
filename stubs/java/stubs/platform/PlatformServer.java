/*
 * Stand-in for the platform HTTP server that UploadServer (key SSM_UPLOAD) talks to.
 * JDK HttpServer; answers from its data file (stubs/data/platform.json: users, bids, workzones,
 * worksites, pileareas, piles) and from what it is sent (synced configs and shared files are kept
 * under a temporary folder that stop() removes; share codes live while the process runs).
 * Run: PlatformServer <port> [dataFile]
 */
package stubs.platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tj.cn.commonutils.utils.geo.CutToRid;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class PlatformServer {

    private static final Gson GSON = new Gson();
    private static final Charset RAW = StandardCharsets.ISO_8859_1;

    private final JsonObject data;
    private final File store;
    private final HttpServer http;
    private final Map<String, File> files = new ConcurrentHashMap<>();         // 文件码 -> 文件
    private final Map<String, List<String>> shares = new ConcurrentHashMap<>(); // 分享码 -> 文件码
    private final Random random = new Random();

    private PlatformServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataFile).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        store = Files.createTempDirectory("platform").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** port 0 picks a free port */
    public static PlatformServer start(int port, String dataFile) throws IOException {
        return new PlatformServer(port, dataFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** 停止并删除收到的文件 */
    public void stop() throws IOException {
        http.stop(0);
        if (!store.exists()) {
            return;
        }
        try (Stream<Path> paths = Files.walk(store.toPath())) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/data/platform.json");
        System.out.println("platform server on 127.0.0.1:" + s.getPort() + ", files under " + s.store);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        Object reply;
        try {
            switch (path) {
                case "/login":
                    reply = login(json(body));
                    break;
                case "/worksite":
                    reply = worksite(q);
                    break;
                case "/pilearea":
                    reply = pilearea(q);
                    break;
                case "/pilesite":
                    reply = pilesite(q);
                    break;
                case "/pile4rid":
                    reply = pile4rid(q.get("rid"));
                    break;
                case "/syncDeviceConfig":
                    reply = syncDeviceConfig(json(body));
                    break;
                case "/shareFile":
                    reply = shareFile(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    break;
                case "/saveCode":
                    reply = saveCode(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray());
                    break;
                case "/share":
                    reply = share(q.get("code"), ex.getRequestHeaders().getFirst("Host"));
                    break;
                default:
                    File f = path.startsWith("/file/") ? files.get(path.substring(6)) : null;
                    if (f == null) {
                        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                    }
                    return;
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    // ---------- 接口 ----------

    private Object login(JsonObject req) {
        for (JsonObject user : list("users")) {
            if (s(user, "userName").equals(s(req, "userName"))) {
                if (!s(user, "password").equals(s(req, "pwd"))) {
                    break;
                }
                JsonObject session = user.getAsJsonObject("session").deepCopy();
                session.addProperty("UserName", s(user, "userName"));
                session.addProperty("RandomCode", UUID.randomUUID().toString().replace("-", ""));
                Map<String, Object> r = result(200, "登录成功");
                r.put("data", session);
                return r;
            }
        }
        return result(401, "用户名或密码错误");
    }

    private Object worksite(Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject site : list("worksites")) {
            JsonObject zone = find("workzones", "workzoneId", s(site, "workzoneId"));
            JsonObject bid = find("bids", "bidId", s(zone, "bidId"));
            if (match(q, "bidId", zone) && match(q, "workzoneId", site) && match(q, "category", site)) {
                JsonObject row = new JsonObject();
                row.addProperty("bidName", s(bid, "bidName"));
                row.addProperty("workzoneId", s(zone, "workzoneId"));
                row.addProperty("workzoneName", s(zone, "workzoneName"));
                row.addProperty("worksiteId", s(site, "worksiteId"));
                row.addProperty("worksiteCode", s(site, "worksiteCode"));
                row.addProperty("startMile", mile(site.get("startMile").getAsDouble()));
                row.addProperty("endMile", mile(site.get("endMile").getAsDouble()));
                rows.add(row);
            }
        }
        return rows(rows, rows.size());
    }

    private Object pilearea(Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject area : list("pileareas")) {
            JsonObject site = find("worksites", "worksiteId", s(area, "worksiteId"));
            JsonObject zone = find("workzones", "workzoneId", s(site, "workzoneId"));
            if (match(q, "worksiteId", area) && match(q, "workzoneId", site) && match(q, "bidId", zone)) {
                double start = area.get("startMile").getAsDouble();
                double end = area.get("endMile").getAsDouble();
                JsonObject row = area.deepCopy();
                row.addProperty("startMile", mile(start));
                row.addProperty("endMile", mile(end));
                row.addProperty("intervalLength", end - start);
                row.addProperty("designNum", piles(s(area, "pileareaId")).size());
                rows.add(row);
            }
        }
        return rows(rows, rows.size());
    }

    private Object pilesite(Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject pile : list("piles")) {
            JsonObject area = find("pileareas", "pileareaId", s(pile, "pileareaId"));
            JsonObject site = find("worksites", "worksiteId", s(area, "worksiteId"));
            JsonObject zone = find("workzones", "workzoneId", s(site, "workzoneId"));
            if (match(q, "pileareaId", pile) && match(q, "worksiteId", area) && match(q, "workzoneId", site)
                    && match(q, "bidId", zone)) {
                JsonObject row = new JsonObject();
                row.addProperty("workzoneName", s(zone, "workzoneName"));
                row.addProperty("worksiteId", s(site, "worksiteId"));
                row.addProperty("workzoneId", s(zone, "workzoneId"));
                for (String k : new String[]{"designX", "designY", "designLength", "designTopElevation"}) {
                    row.add(k, pile.get(k));
                }
                row.addProperty("pileName", s(pile, "pileName"));
                row.addProperty("uuid", s(pile, "uuid"));
                row.addProperty("rowNo", s(pile, "rowNo"));
                row.addProperty("sequenceNo", s(pile, "sequenceNo"));
                row.addProperty("mileValue", mile(pile.get("mileValue").getAsDouble()));
                rows.add(row);
            }
        }
        int size = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : rows.size();
        int from = Math.min(rows.size(), (q.containsKey("pageNum") ? Integer.parseInt(q.get("pageNum")) : 0) * size);
        return rows(rows.subList(from, Math.min(rows.size(), from + size)), rows.size());
    }

    /** 设计桩按 (designX 北, designY 东) 分块，返回该块内的桩，按桩区分组，键为 PilePointModel 的字段名 */
    private Object pile4rid(String rid) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject pile : list("piles")) {
            double x = pile.get("designX").getAsDouble();
            double y = pile.get("designY").getAsDouble();
            if (!CutToRid.combine2Rid(x, y).equals(rid)) {
                continue;
            }
            JsonObject area = find("pileareas", "pileareaId", s(pile, "pileareaId"));
            JsonObject site = find("worksites", "worksiteId", s(area, "worksiteId"));
            JsonObject group = groups.get(s(area, "pileareaId"));
            if (group == null) {
                group = new JsonObject();
                group.addProperty("siteIntervalId", s(area, "pileareaId"));
                group.addProperty("pilingZoneName", s(area, "pileareaName"));
                group.add("list", new JsonArray());
                groups.put(s(area, "pileareaId"), group);
            }
            JsonObject p = new JsonObject();
            p.addProperty("UUID", s(pile, "uuid"));
            p.addProperty("PileName", s(pile, "pileName"));
            p.addProperty("DesignX", x);
            p.addProperty("DesignY", y);
            p.add("DesignH", pile.get("designTopElevation"));
            p.add("TopHeight", pile.get("designTopElevation"));
            p.add("DesignLength", pile.get("designLength"));
            p.add("DpLength", pile.get("designLength"));
            p.add("PileDiameter", area.get("pileDiameter"));
            p.add("Row", pile.get("rowNo"));
            p.add("Sequence", pile.get("sequenceNo"));
            p.add("MileValue", pile.get("mileValue"));
            p.addProperty("SiteIntervalId", s(area, "pileareaId"));
            p.addProperty("SiteId", s(site, "worksiteId"));
            p.addProperty("AreaId", s(site, "workzoneId"));
            p.addProperty("PilingZoneName", s(area, "pileareaName"));
            p.addProperty("Rid", Long.parseLong(rid));
            group.getAsJsonArray("list").add(p);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("resultcode", "0");
        r.put("data", new ArrayList<>(groups.values()));
        return r;
    }

    private Object syncDeviceConfig(JsonObject req) throws IOException {
        JsonArray config = JsonParser.parseString(s(req, "config")).getAsJsonArray();
        Files.write(new File(store, "config-" + s(req, "terminalId") + ".json").toPath(),
                GSON.toJson(req).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> r = result(200, "同步成功");
        r.put("data", config.size());
        return r;
    }

    /** multipart：每个 file 部分存为一个文件，给一个文件码 */
    private Object shareFile(String contentType, byte[] body) throws IOException {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String code = null;
        for (String part : new String(body, RAW).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String head = split < 0 ? "" : new String(part.substring(0, split).getBytes(RAW), StandardCharsets.UTF_8);
            int at = head.indexOf("filename=\"");
            if (at < 0) {
                continue;
            }
            String name = head.substring(at + 10, head.indexOf('"', at + 10));
            code = newCode();
            File dir = new File(store, code);
            dir.mkdirs();
            File f = new File(dir, new File(name).getName());
            Files.write(f.toPath(), part.substring(split + 4, part.length() - 2).getBytes(RAW));
            files.put(code, f);
        }
        return code == null ? result(400, "没有文件") : coded(code);
    }

    /** 把若干文件码(shareFile 的应答)合成一个分享码 */
    private Object saveCode(JsonArray infos) {
        List<String> codes = new ArrayList<>();
        for (JsonElement e : infos) {
            JsonElement d = e.getAsJsonObject().get("data");
            String c = d == null ? null : s(d.getAsJsonObject(), "code");
            if (c != null && files.containsKey(c)) {
                codes.add(c);
            }
        }
        if (codes.isEmpty()) {
            return result(400, "没有可分享的文件");
        }
        String code = newCode();
        shares.put(code, codes);
        return coded(code);
    }

    private Object share(String code, String host) {
        List<String> codes = code == null ? null : shares.get(code);
        Map<String, Object> r = codes == null ? result(404, "分享码无效") : result(200, "ok");
        List<Map<String, String>> items = new ArrayList<>();
        if (codes != null) {
            for (String c : codes) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("name", files.get(c).getName());
                item.put("path", "http://" + host + "/file/" + c);
                item.put("code", c);
                items.add(item);
            }
        }
        r.put("data", items);
        return r;
    }

    // ---------- 工具 ----------

    private synchronized String newCode() {
        String code;
        do {
            code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        } while (files.containsKey(code) || shares.containsKey(code));
        return code;
    }

    private static Map<String, Object> result(int code, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    private static Object coded(String code) {
        Map<String, Object> r = result(200, "ok");
        Map<String, String> d = new HashMap<>();
        d.put("code", code);
        r.put("data", d);
        return r;
    }

    private static Object rows(List<JsonObject> rows, int total) {
        Map<String, Object> r = result(200, "ok");
        r.put("total", total);
        r.put("rows", rows);
        return r;
    }

    /** 里程 12345.6 -> "12+345.6" */
    private static String mile(double m) {
        int km = (int) Math.floor(m / 1000);
        return String.format(Locale.ROOT, "%d+%05.1f", km, m - km * 1000.0);
    }

    /** 参数为空时不过滤 */
    private static boolean match(Map<String, String> q, String key, JsonObject o) {
        String want = q.get(key);
        return want == null || want.isEmpty() || want.equals(s(o, key));
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private List<JsonObject> piles(String pileareaId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : list("piles")) {
            if (s(p, "pileareaId").equals(pileareaId)) {
                out.add(p);
            }
        }
        return out;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject o : list(name)) {
            if (s(o, key).equals(value)) {
                return o;
            }
        }
        return new JsonObject();
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
