/* Stand-in for the app's backend, which can't be had (see BackendServer): BackendServer. */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that
 * answers the form POSTs of utils.OkHttpHelper (POST /api, field "action" = a value of
 * base.UserAction) with the envelope {"code","value","msg"} that OkHttpHelper.doRequest reads,
 * from state kept in memory. Uploaded files (action addfile) are served back at GET /files/NAME.
 * SMS codes are not sent: they are printed to this server's log ("[sms] ...").
 * Port: system property bang.port, else the first argument, else 18765.
 */
public class BackendServer {

    /** One action: gets the request params (and uploaded files), returns the envelope. */
    interface Action {
        Map<String, Object> run(Map<String, String> p, List<File> files) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Pattern WHERE = Pattern.compile("\\s*(\\w+)\\s*=\\s*'((?:[^']|'')*)'\\s*");

    /** A page or other GET reply at a path of its own: gets the query params and the path. */
    interface Page {
        String[] run(Map<String, String> p, String path) throws Exception;
    }

    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Map<String, Page> pages = new LinkedHashMap<String, Page>();
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final File dir;
    private HttpServer http;
    private int lastId;

    private BackendServer() throws IOException {
        dir = Files.createTempDirectory("bang-files").toFile();
        accountActions();
        HomeActions.register(this);
        LineActions.register(this);
        DetailActions.register(this);
        OrderActions.register(this);
        HelpActions.register(this);
        UserActions.register(this);
        WalletActions.register(this);
        MessageActions.register(this);
    }

    /** Adds an action of POST /api. */
    void action(String name, Action action) {
        actions.put(name, action);
    }

    /** Adds a GET path; the page answers {content type, body}. */
    void page(String path, Page page) {
        pages.put(path, page);
    }

    public static void main(String[] args) throws IOException {
        String port = System.getProperty("bang.port", args.length > 0 ? args[0] : "18765");
        start(Integer.parseInt(port));
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port + "/api");
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/api", server::api);
        server.http.createContext("/files/", server::file);
        for (Map.Entry<String, Page> e : server.pages.entrySet()) {
            Page page = e.getValue();
            server.http.createContext(e.getKey(), ex -> server.page(ex, page));
        }
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /** The last SMS code "sent" to this phone, as printed to the log. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** The rows of a table ("user", ...), created empty on first use. */
    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
            tables.put(name, rows);
        }
        return rows;
    }

    // ---- the account actions ----

    private void accountActions() {
        actions.put("existuser", (p, f) -> reply(findLogin(p.get("username")), "Id", "用户不存在"));
        actions.put("sendcode", (p, f) -> {
            String phone = p.get("Phone") != null ? p.get("Phone") : p.get("email");
            if (phone == null || phone.isEmpty()) return fail("手机号码为空");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("[sms] " + p.get("AreaCode") + " " + phone + " code " + code);
            return ok("success", null);
        });
        actions.put("verifycode", (p, f) -> codeOk(p.get("phone") != null ? p.get("phone") : p.get("email"), p.get("code")) ? ok("success", null) : fail("验证码错误"));
        actions.put("getuser", (p, f) -> {
            Map<String, Object> user = p.containsKey("where") ? where(table("user"), p.get("where")) : findLogin(p.get("username"));
            return user == null ? fail("用户不存在") : ok(user, null);
        });
        actions.put("adduser", (p, f) -> {
            Map<String, Object> m = plainUser(model(p));
            String phone = str(m.get("Phone"));
            if (!codeOk(phone, p.get("code"))) return fail("验证码错误");
            if (findLogin(phone) != null || findLogin(str(m.get("UserName"))) != null) return fail("用户已存在");
            return ok(insert("user", m).get("Id"), null);
        });
        actions.put("adduser2", (p, f) -> ok(insert("user", plainUser(model(p))).get("Id"), null));
        actions.put("login", (p, f) -> {
            String type = p.get("logintype"), name = p.get("username");
            Map<String, Object> user;
            if (type == null) {
                user = findLogin(name);
                if (user != null && !md5(p.get("password") + "md$").equals(user.get("Password"))) user = null;
            } else {
                String field = "qq".equals(type) ? "QQ_Openid" : "wechat".equals(type) ? "WebChat" : "Weibo_Openid";
                user = name == null || name.isEmpty() ? null : find(table("user"), field, name);
            }
            if (user == null) return fail("用户名或密码不正确");
            if (user.get("ImPassword") == null) user.put("ImPassword", md5(random.nextLong() + ""));
            return ok(user.get("Id"), str(user.get("ImPassword")));
        });
        actions.put("setuser", (p, f) -> {
            Map<String, Object> m = model(p);
            Map<String, Object> user = find(table("user"), "Id", str(m.get("Id")));
            if (user == null) return fail("用户不存在");
            m.remove("Id");
            user.putAll(hashPassword(m));
            return ok("success", null);
        });
        actions.put("addfile", (p, f) -> {
            if (f.isEmpty()) return fail("没有文件");
            StringBuilder names = new StringBuilder();
            for (File file : f) names.append(names.length() > 0 ? "," : "").append(file.getName());
            return ok(names.toString(), null);
        });
    }

    // ---- helpers for actions ----

    /** Null, or text that is empty or only spaces. */
    static boolean blank(Object o) {
        return o == null || String.valueOf(o).trim().isEmpty();
    }

    /** Now, as the app writes times: "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The rows of page "page" (from 1) of "size" rows (10 unless given). */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, String> p) {
        int size = blank(p.get("size")) ? 10 : Integer.parseInt(p.get("size"));
        int from = Math.min(rows.size(), Math.max(0, (blank(p.get("page")) ? 0 : Integer.parseInt(p.get("page")) - 1) * size));
        return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    /** A reply that OkHttpHelper unwraps: value as is, msg only when non-empty. */
    static Map<String, Object> ok(Object value, String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("code", "1");
        r.put("value", value);
        if (msg != null && !msg.isEmpty()) r.put("msg", msg);
        return r;
    }

    /** Code "0": the screens read it as failure or "not found". */
    static Map<String, Object> fail(String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("code", "0");
        r.put("value", "");
        r.put("msg", msg);
        return r;
    }

    /** ok with the row's field, or fail with msg when there is no row. */
    static Map<String, Object> reply(Map<String, Object> row, String field, String msg) {
        return row == null ? fail(msg) : ok(row.get(field), null);
    }

    static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /** The JSON object sent as text in the param "model". */
    static Map<String, Object> model(Map<String, String> p) {
        Map<String, Object> m = GSON.fromJson(p.get("model"), new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        return m == null ? new LinkedHashMap<String, Object>() : m;
    }

    /** First row whose field (name case ignored) has this value as text. */
    public static Map<String, Object> find(List<Map<String, Object>> rows, String field, String value) {
        for (Map<String, Object> row : rows) {
            for (Map.Entry<String, Object> e : row.entrySet()) {
                if (e.getKey().equalsIgnoreCase(field) && value != null && value.equals(str(e.getValue()))) return row;
            }
        }
        return null;
    }

    /** A where param of the form field='value' (quotes doubled inside), matched, never evaluated. */
    static Map<String, Object> where(List<Map<String, Object>> rows, String where) {
        Matcher m = WHERE.matcher(where == null ? "" : where);
        return m.matches() ? find(rows, m.group(1), m.group(2).replace("''", "'")) : null;
    }

    /** A user who registers is a plain user, type "0", until the back office makes him a guide ("1") or talent ("2"). */
    static Map<String, Object> plainUser(Map<String, Object> m) {
        m.putIfAbsent("TypeID", "0");
        return m;
    }

    /** The user a login name (phone, user name or email) stands for. */
    synchronized Map<String, Object> findLogin(String name) {
        if (name == null || name.isEmpty()) return null;
        List<Map<String, Object>> users = table("user");
        Map<String, Object> u = find(users, "Phone", name);
        if (u == null) u = find(users, "UserName", name);
        return u != null ? u : find(users, "Email", name);
    }

    synchronized boolean codeOk(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    /** Adds a row with a new Id; a plain Password is stored as md5(password + "md$"). */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        row.put("Id", String.valueOf(++lastId));
        table(table).add(hashPassword(row));
        return row;
    }

    static Map<String, Object> hashPassword(Map<String, Object> m) {
        if (m.get("Password") != null) m.put("Password", md5(m.get("Password") + "md$"));
        return m;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        List<File> files = new ArrayList<File>();
        Map<String, Object> out;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
            } else {
                form(new String(body, StandardCharsets.UTF_8), p);
            }
            form(ex.getRequestURI().getRawQuery(), p);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null && cookie.startsWith("uid=")) p.put("session", cookie.substring(4));
            Action action = actions.get(p.get("action"));
            synchronized (this) {
                out = action == null ? fail("未知的action: " + p.get("action")) : action.run(p, files);
            }
            // the session: the user of the last login, for the actions that don't name him
            if ("login".equals(p.get("action")) && !"0".equals(out.get("code"))) {
                ex.getResponseHeaders().add("Set-Cookie", "uid=" + out.get("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = fail(String.valueOf(e));
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private void page(HttpExchange ex, Page page) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String[] out;
        try {
            form(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) p.put("body", new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            synchronized (this) {
                out = page.run(p, ex.getRequestURI().getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new String[]{"text/plain; charset=utf-8", String.valueOf(e)};
        }
        send(ex, out == null ? 404 : 200, out == null ? "text/plain" : out[0], (out == null ? "not found" : out[1]).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        File f = new File(dir, new File(ex.getRequestURI().getPath()).getName());
        if (f.isFile()) {
            String type = Files.probeContentType(f.toPath());
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /** multipart/form-data: text parts into p, parts with a filename stored under dir. */
    private void multipart(byte[] body, String boundary, Map<String, String> p, List<File> files) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary.replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName.find()) {
                File f;
                synchronized (this) {
                    f = new File(dir, (++lastId) + "_" + fileName.group(1).replaceAll("[^A-Za-z0-9._-]", "_"));
                }
                Files.write(f.toPath(), bytes);
                files.add(f);
            } else if (name.find()) {
                p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
