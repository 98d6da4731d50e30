/*
 * Loads stubs/server/data/server.txt, read from the classpath as /server.txt, into in-memory
 * users, points, categories, boards, files, purchases and wishes, then answers every request from
 * that state. dispatch parses query and form parameters and picks the handler: any host named by a
 * content-server file goes to content(), and anything else is looked up by host plus path in
 * routes. API routes build maps and lists under the object lock and write them as JSON. file_down
 * and the content hosts run the same purchase checks, then stream bytes through serve(), which
 * honours a single Range. Purchases, wishes and points change only in memory, so each new Server
 * starts again from server.txt, and the public accessors let a test read that state after the app
 * has run.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Replacement of every server the app talks to: the API (m.service.example, m.downhub.example), the download
 * servers (m.filestore.example, mdown.filestore.example), the content (grid) servers its data names, the
 * subtitle encoder and the web pages. One process on 127.0.0.1; the app reaches it through the JVM's
 * http.proxyHost/http.proxyPort, and every answer is computed from stubs/server/data/server.txt and the request.
 */
public class Server {
    static final long DAY = 86400000L;
    static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    interface Handler {
        void handle(HttpExchange ex, Map<String, String> p) throws Exception;
    }

    static class Board {
        int idx, category, point, comments, score;
        String title, nickname;
        boolean removed;
        List<Item> files = new ArrayList<>();
    }

    /** A file of a board, or a subtitle (then data holds its text). */
    static class Item {
        int idx, board;
        long size;
        String name, playTime, grid, path, hash;
        byte[] data;
        Item subtitle;

        byte byteAt(long i) {
            // A file with no data has no stored bytes: each byte is computed from its offset and
            // the file's idx, so the same file always yields the same bytes and any range can be
            // served without holding the whole file in memory.
            return data != null ? data[(int) i] : (byte) ((i + idx * 1000003L) * 0x9E3779B97F4A7C15L >>> 56);
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "replacement-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> points = new HashMap<>();
    private final Map<Integer, String> categories = new HashMap<>();
    private final Map<Integer, Board> boards = new LinkedHashMap<>();
    private final Map<Integer, Item> files = new HashMap<>();
    private final Map<String, Item> gridFiles = new HashMap<>();
    private final Map<String, Map<Integer, long[]>> purchases = new HashMap<>();
    private final Map<String, List<Integer>> wishes = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final List<Object> speeds = new ArrayList<>();
    private final long started = now();
    private String secret, bannerUrl;
    private int ecode, events, notices;

    /** Starts on 127.0.0.1 with an ephemeral port and routes the JVM's HTTP to it (localhost stays direct). */
    public static Server start() throws IOException {
        Server s = new Server(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        return s;
    }

    /** Runs it by hand: {@code curl -x 127.0.0.1:<port> http://m.service.example/asp_app/android/login.html -d id=alice -d pw=alice123} */
    public static void main(String[] args) throws IOException {
        Server s = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("replacement server on 127.0.0.1:" + s.port());
    }

    Server(int port) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(Server.class.getResourceAsStream("/server.txt"), UTF_8))) {
            for (String line; (line = r.readLine()) != null; )
                if (!line.isEmpty() && !line.startsWith("#")) load(line.split("\\|", -1));
        }
        String api = "m.service.example/asp_app/android/";
        api(api + "login.html", this::login);
        api(api + "login_auto.html", this::login);
        api(api + "notice_new_count.html", p -> obj("result_code", passwords.containsKey(p.get("id")) ? "0000" : "0101", "event_cnt", events, "notice_cnt", notices));
        api(api + "banner.html", p -> obj("result_code", "0000", "ecode", ecode, "url", "android".equals(p.get("source")) ? bannerUrl : ""));
        api(api + "purchase_list.html", p -> list(p, false));
        api(api + "zzim_list.html", p -> list(p, true));
        api(api + "purchase_delete.html", p -> delete(p, false));
        api(api + "zzim_delete.html", p -> delete(p, true));
        api(api + "zzim_payment.html", p -> obj("result_code", pay(p)));
        api(api + "purchase_check.html", p -> obj("result_code", check(p.get("id"), num(p.get("board_idx")))));
        api(api + "file_list.html", p -> fileList(p.get("board_idx"), false));
        api(api + "origin_down.html", p -> fileList(p.get("idx"), true));
        api("m.downhub.example/asp_app/android/origin_play.html", this::play);
        api("m.downhub.example/asp_app/android/push_info_send.html", p -> record("push_info_send.html", p));
        api("m.service.example/PG/onestore/rslt.php", p -> record("rslt.php", p));
        api("m.service.example/PG/onestore/consume.php", p -> record("consume.php", p));
        api("m.filestore.example/asp_app/download_auth_ip.php", p -> {
            String code = access(p);
            return code.equals("0000") ? obj("result_code", code, "speed", speeds) : obj("result_code", code);
        });
        routes.put("mdown.filestore.example/file_down.php", this::fileDown);
        routes.put("subtitle-encoder.example:1120/trans/subtitle/", this::encode);
        page("m.filehub.example/", "홈");
        page("m.downloadhub.example/", "로그인");
        page(api + "notice_list.html", "공지사항");
        URI banner = URI.create(bannerUrl);
        page(banner.getHost() + banner.getPath(), "이벤트");

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops it and routes the JVM's HTTP back to direct. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
    }

    public synchronized int points(String id) {
        return points.get(id);
    }

    /** Boards the user holds (bought or paid from the wish list, expired ones too). */
    public synchronized List<Integer> purchases(String id) {
        return new ArrayList<>(purchases.get(id).keySet());
    }

    public synchronized List<Integer> wishes(String id) {
        return new ArrayList<>(wishes.get(id));
    }

    /** Parameters of each request received by push_info_send.html, rslt.php or consume.php. */
    public synchronized List<Map<String, String>> received(String page) {
        return new ArrayList<>(received.getOrDefault(page, List.of()));
    }

    /** The bytes a file (or subtitle) is served with. */
    public byte[] bytes(int fileIdx) {
        Item f = files.get(fileIdx);
        byte[] b = new byte[(int) f.size];
        for (int i = 0; i < b.length; i++) b[i] = f.byteAt(i);
        return b;
    }

    private void load(String[] f) {
        switch (f[0]) {
            case "secret": secret = f[1]; break;
            case "user":
                passwords.put(f[1], f[2]);
                points.put(f[1], num(f[3]));
                purchases.put(f[1], new LinkedHashMap<>());
                wishes.put(f[1], new ArrayList<>());
                break;
            case "category": categories.put(num(f[1]), f[2]); break;
            case "board": board(num(f[1]), num(f[2]), f[3], f[4], num(f[5]), num(f[6]), num(f[7])).removed = f.length > 8 && f[8].equals("removed"); break;
            case "boards":
                for (int i = 0, b = num(f[1]); i < num(f[2]); i++, b++) {
                    board(b, num(f[3]), f[4] + " " + (i + 1), f[5], num(f[6]), 0, 1);
                    item(b, b * 10 + 1, "clip_" + b + ".mp4", 20480, "00:00:30", null, null);
                    purchases.get(f[7]).put(b, new long[]{started + num(f[8]) * DAY, 0});
                }
                break;
            case "file": item(num(f[1]), num(f[2]), f[3], Long.parseLong(f[4]), f[5], f.length > 6 ? f[6] : null, f.length > 7 ? f[7] : null); break;
            case "subtitle":
                Item video = files.get(num(f[1]));
                String text = f[6].replace("\\n", "\n");
                Item s = item(video.board, num(f[2]), f[3], 0, "0", video.grid, f[4]);
                s.data = (f[5].equals("UTF-16LE") ? "\uFEFF" + text : text).getBytes(Charset.forName(f[5]));
                s.size = s.data.length;
                boards.get(video.board).files.remove(s);
                video.subtitle = s;
                break;
            case "missing": gridFiles.values().remove(files.get(num(f[1]))); break;
            case "purchase": purchases.get(f[1]).put(num(f[2]), new long[]{started + num(f[3]) * DAY, f[4].equals("zzim") ? 1 : 0}); break;
            case "wish": for (int i = 2; i < f.length; i++) wishes.get(f[1]).add(num(f[i])); break;
            case "banner": ecode = num(f[1]); bannerUrl = f[2]; break;
            case "counts": events = num(f[1]); notices = num(f[2]); break;
            case "speed": speeds.add(obj("speed_limit", f[1], "speed_limit_over_rate", f[2])); break;
            default: throw new IllegalArgumentException("server.txt: " + f[0]);
        }
    }

    private Board board(int idx, int category, String title, String nickname, int point, int comments, int score) {
        Board b = new Board();
        b.idx = idx; b.category = category; b.title = title; b.nickname = nickname; b.point = point; b.comments = comments; b.score = score;
        boards.put(idx, b);
        return b;
    }

    private Item item(int board, int idx, String name, long size, String playTime, String grid, String path) {
        Item f = new Item();
        f.board = board; f.idx = idx; f.name = name; f.size = size; f.playTime = playTime; f.grid = grid; f.path = path;
        f.hash = md5(board + "/" + idx + "/" + name);
        boards.get(board).files.add(f);
        files.put(idx, f);
        if (grid != null) gridFiles.put(grid + (path.startsWith("/") ? "" : "/") + path, f);
        return f;
    }

    // ---- dispatch

    private void dispatch(HttpExchange ex) {
        try {
            URI u = ex.getRequestURI();
            String host = authority(ex);
            Map<String, String> p = params(u.getRawQuery(), new HashMap<>());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                params(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            // A host that has any content-server file is answered by content() for every path, so
            // no routes entry for that host is ever reached.
            Handler h = gridFiles.keySet().stream().anyMatch(k -> k.startsWith(host + "/")) ? this::content : routes.get(host + u.getPath());
            if (h == null) send(ex, 404, "text/plain", "no such page".getBytes(UTF_8));
            else h.handle(ex, p);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    private void api(String route, Function<Map<String, String>, Object> answer) {
        routes.put(route, (ex, p) -> {
            Object o;
            // Handlers run on a cached thread pool, and this lock is also taken by fileDown and by
            // the public accessors, so an answer never sees purchases or points halfway through a
            // change.
            synchronized (this) {
                o = answer.apply(p);
            }
            send(ex, 200, "application/json; charset=utf-8", json(o).getBytes(UTF_8));
        });
    }

    private void page(String route, String title) {
        byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(UTF_8);
        routes.put(route, (ex, p) -> send(ex, 200, "text/html; charset=utf-8", html));
    }

    // ---- API answers

    private Object login(Map<String, String> p) {
        String id = p.get("id"), pw = p.get("pw");
        String code = id == null || id.isEmpty() || pw == null || pw.isEmpty() ? "0100" : !passwords.containsKey(id) ? "0101" : !passwords.get(id).equals(pw) ? "0102" : "0000";
        boolean ok = code.equals("0000");
        return obj("result_code", code, "event_cnt", ok ? events : 0, "notice_cnt", ok ? notices : 0);
    }

    /** purchase_list / zzim_list: the user's rows of the category (0: all), lilt_cnt a page, pages counted from 1. */
    private Object list(Map<String, String> p, boolean wish) {
        String id = p.get("id");
        if (!passwords.containsKey(id) || wish && !passwords.get(id).equals(p.get("pw")))
            return obj("result_code", wish ? "0304" : "0204", "all_total", "0", "list", List.of());
        int category = num(p.get("category")), count = p.containsKey("lilt_cnt") ? num(p.get("lilt_cnt")) : 20;
        List<Board> all = new ArrayList<>();
        for (int b : wish ? wishes.get(id) : purchases.get(id).keySet())
            if (category == 0 || boards.get(b).category == category) all.add(boards.get(b));
        List<Object> rows = new ArrayList<>();
        int from = Math.max(num(p.get("page")) - 1, 0) * count;
        for (Board b : all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()))) {
            long total = 0;
            for (Item f : b.files) total += f.size;
            Map<String, Object> row = obj("board_idx", b.idx, "title", enc(b.title), "total_size", size(total), "title_img", "",
                    "nickname", enc(b.nickname), "category", enc(categories.get(b.category)), "file_cnt", b.files.size());
            if (wish) {
                row.put("point", String.valueOf(b.point));
                row.put("comment_count", b.comments);
                row.put("comment_score", b.score);
            } else {
                row.put("expire_date", String.valueOf(Math.max(0, (long) Math.ceil((purchases.get(id).get(b.idx)[0] - now()) / (double) DAY))));
            }
            rows.add(row);
        }
        return obj("result_code", "0000", "all_total", String.valueOf(all.size()), "list", rows);
    }

    /** purchase_delete / zzim_delete: board_idx is a comma list; deleting twice is the same as once. */
    private Object delete(Map<String, String> p, boolean wish) {
        String id = p.get("id");
        if (!passwords.containsKey(id)) return obj("result_code", "0101");
        for (String b : p.get("board_idx").split(","))
            if (wish) wishes.get(id).remove(Integer.valueOf(b.trim()));
            else purchases.get(id).remove(Integer.valueOf(b.trim()));
        return obj("result_code", "0000");
    }

    /** zzim_payment: takes the board's points once; paying again for a board paid from the wish list answers 0000 free. */
    private String pay(Map<String, String> p) {
        String id = user(p);
        if (id == null) return "0304";
        Board b = boards.get(num(p.get("board_idx")));
        if (b == null || b.removed) return "0302";
        long[] held = purchases.get(id).get(b.idx);
        if (held != null && held[0] > now()) return held[1] == 1 ? "0000" : "0301";
        if (points.get(id) < b.point) return "0300";
        points.put(id, points.get(id) - b.point);
        purchases.get(id).put(b.idx, new long[]{now() + 30 * DAY, 1});
        return "0000";
    }

    /** purchase_check: whether the user may take the board's files. */
    private String check(String id, int board) {
        if (!passwords.containsKey(id)) return "0204";
        long[] held = purchases.get(id).get(board);
        Board b = boards.get(board);
        if (held == null) return "0200";
        if (b == null || b.removed) return "0202";
        if (held[0] <= now()) return "0201";
        if (held[1] == 1) return "0301";
        return b.files.isEmpty() ? "0203" : "0000";
    }

    /** download_auth_ip / file_down: id, pw, board_idx and sn (encode_hash_size) name a file the user may take. */
    private String access(Map<String, String> p) {
        String id = user(p);
        if (id == null) return "0204";
        String code = check(id, num(p.get("board_idx")));
        if (code.equals("0301")) code = "0000";
        return code.equals("0000") && file(p) == null ? "0203" : code;
    }

    private Item file(Map<String, String> p) {
        for (Item f : boards.get(num(p.get("board_idx"))).files)
            if ((f.hash + "_" + f.size).equals(p.get("sn"))) return f;
        return null;
    }

    /** file_list (board_idx) and origin_down (idx, content server files only). */
    private Object fileList(String idx, boolean grid) {
        Board b = boards.get(num(idx));
        List<Object> rows = new ArrayList<>();
        for (Item f : b == null || b.removed ? List.<Item>of() : b.files) {
            if (grid && f.grid == null) continue;
            Map<String, Object> row = obj("file_idx", f.idx, "realname", enc(f.name), "size", f.size, "size2", enc(size(f.size)), "category", b.category,
                    "title_img", "", "play_time", enc(f.playTime), "encode_hash", f.hash);
            if (grid) {
                row.putAll(obj("domain", enc(host(f)), "port", enc(port(f)), "server_filename", enc(f.path), "is_subtitle", f.subtitle != null ? "1" : "0"));
                Item s = f.subtitle;
                if (s != null)
                    row.put("subtitle_info", obj("filename", enc(s.name), "domain", enc(host(s)), "port", enc(port(s)), "server_filename", enc(s.path),
                            "file_idx", String.valueOf(s.idx), "file_size", String.valueOf(s.size)));
            }
            rows.add(row);
        }
        return obj("result_code", b == null || b.removed ? "0202" : rows.isEmpty() ? "0203" : "0000", "total", rows.size(), "list", rows);
    }

    /** origin_play: file_idx of board idx on its content server. */
    private Object play(Map<String, String> p) {
        Board b = boards.get(num(p.get("idx")));
        Item f = files.get(num(p.get("file_idx")));
        if (b == null || b.removed) return obj("result_code", "0202");
        if (f == null || f.board != b.idx || f.grid == null) return obj("result_code", "0203");
        Map<String, Object> m = obj("result_code", "0000", "filename", enc(f.name), "domain", enc(host(f)), "port", port(f), "server_filename", enc(f.path),
                "file_idx", String.valueOf(f.idx), "file_size", String.valueOf(f.size), "is_subtitle", f.subtitle != null ? "1" : "0");
        Item s = f.subtitle;
        if (s != null)
            m.put("subtitle", obj("filename", enc(s.name), "domain", host(s), "port", port(s), "server_filename", enc(s.path), "file_idx", String.valueOf(s.idx),
                    "file_size", String.valueOf(s.size)));
        return m;
    }

    private Object record(String page, Map<String, String> p) {
        received.computeIfAbsent(page, k -> new ArrayList<>()).add(p);
        return obj("result_code", "0000");
    }

    // ---- files

    /** file_down.php: the Content-Type tells the client the verdict; only an allowed download gets a body. */
    private void fileDown(HttpExchange ex, Map<String, String> p) throws IOException {
        String code;
        Item f;
        synchronized (this) {
            code = access(p);
            f = code.equals("0000") ? file(p) : null;
        }
        String type = code.equals("0000") ? "smartfile/success" : code.equals("0201") ? "smartfile/error1"
                : code.equals("0202") || code.equals("0203") ? "smartfile/delete" : null;
        if (type == null) send(ex, 403, "text/plain", new byte[0]);
        else if (f == null) send(ex, 200, type, new byte[0]);
        else serve(ex, f, p.containsKey("start") ? Long.parseLong(p.get("start")) : 0, ex.getRequestHeaders().getFirst("Range"), type);
    }

    /** Content server: mk = MD5(Base64(rtime + etime + secret + path)), rtime a minute within the last etime minutes; subtitles need no key. */
    private void content(HttpExchange ex, Map<String, String> p) throws IOException {
        String path = ex.getRequestURI().getPath();
        Item f = gridFiles.get(authority(ex) + path);
        // A subtitle is a sidecar that JNICall.DownloadSubtitle fetches without a key (its call carries none).
        String error = f != null && f.data != null ? null : !mk(p, path) && !mk(p, path.substring(1)) ? "auth_fail" : !recent(p.get("rtime"), num(p.get("etime"))) ? "expired" : f == null ? "no_file" : null;
        if (error != null) send(ex, error.equals("no_file") ? 404 : 403, "text/plain", error.getBytes(UTF_8));
        else serve(ex, f, 0, ex.getRequestHeaders().getFirst("Range"), f.data != null ? "text/plain" : "application/octet-stream");
    }

    private boolean mk(Map<String, String> p, String path) {
        String text = p.get("rtime") + p.get("etime") + secret + path;
        return md5(Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(text.getBytes(UTF_8)) + "\n").equals(p.get("mk"));
    }

    private static boolean recent(String rtime, int etime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMDDHHmm", Locale.US);
        for (int m = 0; m <= etime; m++)
            if (format.format(new Date(now() - m * 60000L)).equals(rtime)) return true;
        return false;
    }

    /** 200 for the whole file, 206 for a part (Range, or the start offset), 416 past the end. */
    private static void serve(HttpExchange ex, Item f, long from, String range, String type) throws IOException {
        long to = f.size - 1;
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (from >= f.size) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + f.size);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        boolean whole = from == 0 && to == f.size - 1;
        if (!whole) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.size);
        ex.sendResponseHeaders(whole ? 200 : 206, to - from + 1);
        OutputStream out = ex.getResponseBody();
        byte[] buf = new byte[8192];
        for (long i = from; i <= to; ) {
            int n = (int) Math.min(buf.length, to - i + 1);
            for (int k = 0; k < n; k++) buf[k] = f.byteAt(i + k);
            out.write(buf, 0, n);
            i += n;
        }
    }

    /** Subtitle encoder: the multipart part "data" (SRT, UTF-8 or UTF-16LE with BOM) comes back as WebVTT. */
    private void encode(HttpExchange ex, Map<String, String> p) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), text = new String(body, ISO_8859_1);
        int at = type.startsWith("multipart/form-data") ? type.indexOf("boundary=") : -1;
        int start = text.indexOf("\r\n\r\n") + 4, end = at < 0 ? -1 : text.lastIndexOf("\r\n--" + type.substring(at + 9));
        if (start < 4 || end < start) {
            send(ex, 400, "text/plain", "no subtitle part".getBytes(UTF_8));
            return;
        }
        byte[] part = Arrays.copyOfRange(body, start, end);
        String srt = part.length > 1 && part[0] == (byte) 0xFF && part[1] == (byte) 0xFE ? new String(part, 2, part.length - 2, UTF_16LE) : new String(part, UTF_8).replaceFirst("^\uFEFF", "");
        String vtt = "WEBVTT\n\n" + srt.replace("\r\n", "\n").replaceAll("(\\d\\d:\\d\\d:\\d\\d),(\\d\\d\\d)", "$1.$2");
        send(ex, 200, "text/vtt; charset=utf-8", vtt.getBytes(UTF_8));
    }

    // ---- helpers

    /** host[:port] of a proxied (absolute-form) or direct request; port 80 left out. */
    private static String authority(HttpExchange ex) {
        URI u = ex.getRequestURI();
        return (u.getHost() != null ? u.getHost() + (u.getPort() > 0 ? ":" + u.getPort() : "") : ex.getRequestHeaders().getFirst("Host")).replaceFirst(":80$", "");
    }

    private String user(Map<String, String> p) {
        String id = p.get("id");
        return id != null && passwords.containsKey(id) && passwords.get(id).equals(p.get("pw")) ? id : null;
    }

    /** The clock the app formats rtime with (Date, which Robolectric does not replace). */
    private static long now() {
        return new Date().getTime();
    }

    private static String host(Item f) {
        return f.grid.substring(0, f.grid.indexOf(':'));
    }

    private static String port(Item f) {
        return f.grid.substring(f.grid.indexOf(':') + 1);
    }

    private static int num(String s) {
        return s == null || s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    private static String size(long n) {
        return n >= 1 << 20 ? String.format(Locale.US, "%.1fMB", n / 1048576.0) : (n + 1023) / 1024 + "KB";
    }

    /** Fields the app reads with URLDecoder.decode(s, "euc-kr"). */
    private static String enc(String s) {
        return URLEncoder.encode(s, Charset.forName("EUC-KR"));
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String s, Map<String, String> into) {
        if (s != null)
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        return into;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (o instanceof Number) return o.toString();
        return '"' + o.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
