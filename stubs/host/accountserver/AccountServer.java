// Stand-in for the app's account server (its ClientApi, the feedback web page and the image upload), which can't be had.
package accountserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small working account server on 127.0.0.1, over HTTPS, that keeps its accounts in memory.
 *
 * <ul>
 * <li>POST /ClientApi: the app's calls. Request {"Name":"CallName","Key":"client key","Args":[...]},
 * answer {"Result":value or null,"Error":""}; a refused call has a non-empty Error.</li>
 * <li>GET /client/?n=fastCat.fcVpnAccount.ClientWebApi.FrontFeedbackOneUserPage&amp;UserId=ID: the
 * user's feedback conversation as HTML; opening it marks it read. Its form posts to /client/reply
 * (UserId, message), which adds a support reply and marks the conversation unread.</li>
 * <li>POST /cms/?n=FastCms.Ueditor.UeditorInterface&amp;action=uploadimage: multipart upload of one
 * file, answered {"state":"SUCCESS","url":"https://HOST/upload/NAME"}; GET /upload/NAME serves it.</li>
 * <li>GET /stats: accounts, report counts, error logs and uploads as JSON.</li>
 * </ul>
 *
 * Settings (stubs/server.properties, or the file named by the system property
 * accountserver.settings): port, key, adOrderList (comma separated ad network names),
 * androidVersionCode (empty for none), keystore and keystorePassword.
 */
public class AccountServer {
    public static final String SETTINGS_PROPERTY = "accountserver.settings";
    public static final String DEFAULT_SETTINGS_PATH = "stubs/server.properties";
    private static final String FEEDBACK_PAGE = "fastCat.fcVpnAccount.ClientWebApi.FrontFeedbackOneUserPage";
    private static final String UPLOAD_PAGE = "FastCms.Ueditor.UeditorInterface";
    private static final String LOOPBACK = "127.0.0.1";
    private static final int MAX_BODY = 20 * 1024 * 1024;

    private static final Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();

    private final String key;
    private final Accounts accounts = new Accounts();
    private volatile List<String> adOrderList;
    private volatile Integer androidVersionCode;
    private HttpServer server;
    private ExecutorService executor;

    private AccountServer(String key, Properties settings) {
        this.key = key;
        this.adOrderList = parseList(settings.getProperty("adOrderList", ""));
        this.androidVersionCode = parseVersion(settings.getProperty("androidVersionCode", ""));
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with adOrderList and androidVersionCode from settings. */
    public static AccountServer start(int port, String key, Properties settings) throws IOException {
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("accountserver: no key");
        }
        AccountServer s = new AccountServer(key, settings);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(settings)));
        s.server = https;
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "accountserver");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    /** TLS with the key of the PKCS12 keystore that the settings name (keystore, keystorePassword). */
    private static SSLContext tls(Properties settings) throws IOException {
        char[] password = settings.getProperty("keystorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(settings.getProperty("keystore", ""))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("accountserver: keystore: " + e, e);
        }
    }

    /** The settings file: system property accountserver.settings, else stubs/server.properties; empty if missing. */
    public static Properties loadSettings() throws IOException {
        Properties p = new Properties();
        File f = new File(System.getProperty(SETTINGS_PROPERTY, DEFAULT_SETTINGS_PATH));
        if (f.isFile()) {
            try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                p.load(r);
            }
        }
        return p;
    }

    /** Usage: AccountServer [port [key]]; what is left out comes from the settings file. */
    public static void main(String[] args) throws IOException {
        Properties settings = loadSettings();
        String portText = args.length > 0 ? args[0] : settings.getProperty("port", "0");
        String key = args.length > 1 ? args[1] : settings.getProperty("key", "");
        if (key.isEmpty()) {
            System.err.println("accountserver: no key (give it as the second argument or as key= in the settings)");
            System.exit(2);
        }
        AccountServer s = start(Integer.parseInt(portText.trim()), key, settings);
        System.out.println("accountserver: listening on " + s.clientApiUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:PORT", the form the app keeps its api address in. */
    public String address() {
        return LOOPBACK + ":" + getPort();
    }

    public String clientApiUrl() {
        return "https://" + address() + "/ClientApi";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- for tests ----

    /** How many report calls of this kind (the call's name, e.g. "AdsShowByIdAndPlatform") the account made. */
    public int count(String accountId, String kind) {
        Accounts.Snapshot a = accounts.get(accountId);
        Integer n = a == null ? null : a.Counts.get(kind);
        return n == null ? 0 : n;
    }

    /** Every UploadErrorLog received, in order, as "accountId | message | system | device". */
    public List<String> errorLogs() {
        return accounts.errorLogs();
    }

    /** The device id the account was registered for, or null for an unknown account. */
    public String deviceId(String accountId) {
        Accounts.Snapshot a = accounts.get(accountId);
        return a == null ? null : a.DeviceId;
    }

    /** The conversation, one line a message: "user: TEXT", "user image: URL" or "support: TEXT". */
    public List<String> conversation(String accountId) {
        Accounts.Snapshot a = accounts.get(accountId);
        if (a == null) {
            throw new IllegalArgumentException(Accounts.NO_ACCOUNT + ": " + accountId);
        }
        List<String> lines = new ArrayList<>();
        for (Accounts.Message m : a.Messages) {
            lines.add(m.toString());
        }
        return lines;
    }

    /** Adds a support reply, as the page's form does; the conversation becomes unread. */
    public void reply(String accountId, String message) {
        accounts.addFromSupport(accountId, message);
    }

    public List<String> uploadNames() {
        return accounts.uploadNames();
    }

    /** Ad order answered from now on in every FrontUserInfo. */
    public void setAdOrderList(List<String> list) {
        adOrderList = Collections.unmodifiableList(new ArrayList<>(list));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/ClientApi") && method.equals("POST")) {
                clientApi(ex);
            } else if (path.equals("/client/") && method.equals("GET") && FEEDBACK_PAGE.equals(query.get("n"))) {
                feedbackPage(ex, query.get("UserId"));
            } else if (path.equals("/client/reply") && method.equals("POST")) {
                feedbackReply(ex);
            } else if (path.equals("/cms/") && method.equals("POST") && UPLOAD_PAGE.equals(query.get("n"))
                    && "uploadimage".equals(query.get("action"))) {
                uploadImage(ex);
            } else if (path.startsWith("/upload/") && method.equals("GET")) {
                serveUpload(ex, path.substring("/upload/".length()));
            } else if (path.equals("/stats") && method.equals("GET")) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(stats()));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found: " + method + " " + ex.getRequestURI());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void clientApi(HttpExchange ex) throws IOException {
        String name = "?";
        String who = "-";
        JsonObject answer = new JsonObject();
        try {
            JsonObject request;
            try {
                request = JsonParser.parseString(new String(readBody(ex), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Accounts.CallError("bad request: " + e.getMessage());
            }
            name = text(request.get("Name"));
            JsonArray args = request.has("Args") && request.get("Args").isJsonArray()
                    ? request.getAsJsonArray("Args") : new JsonArray();
            who = caller(name, args);
            if (!key.equals(text(request.get("Key")))) {
                throw new Accounts.CallError("refused: wrong client key");
            }
            Object result = call(name == null ? "" : name, args);
            answer.add("Result", gson.toJsonTree(result));
            answer.addProperty("Error", "");
            System.out.println("accountserver: " + name + " " + who + " -> ok");
        } catch (Accounts.CallError e) {
            answer.add("Result", null);
            answer.addProperty("Error", e.getMessage());
            System.out.println("accountserver: " + name + " " + who + " -> error: " + e.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer));
    }

    private Object call(String name, JsonArray args) throws Accounts.CallError {
        switch (name) {
            case "GetFrontUserInfoV8": {
                need(name, args, 1);
                JsonObject c = context(args);
                return info(accounts.check(text(c.get("Id")), text(c.get("Sk"))));
            }
            case "AutoRegisterV8":
                need(name, args, 2);
                return info(accounts.register(text(args.get(1))));
            case "UploadErrorLog": {
                need(name, args, 4);
                JsonObject c = context(args);
                String id = text(c.get("Id"));
                accounts.addErrorLog((id == null ? "-" : id) + " | " + text(args.get(1)) + " | "
                        + text(args.get(2)) + " | " + text(args.get(3)));
                return null;
            }
            case "FrontFeedbackAddFromUser":
                need(name, args, 4);
                accounts.addFromUser(text(args.get(0)), text(args.get(1)), text(args.get(2)), null);
                return null;
            case "AppImageFeedBackFromUserV2": {
                need(name, args, 5);
                String url = text(args.get(2));
                accounts.addFromUser(text(args.get(0)), text(args.get(1)), null, url == null ? "" : url);
                return null;
            }
            case "OpenByIdAndPlatformWithAdsAnalysis":
            case "AdsGetByIdAndPlatform":
            case "AdsShowByIdAndPlatform":
            case "SuccessByIdAndPlatform":
            case "ClickConnectWithPlatform":
            case "ConnectedSuccessWithPlatform":
            case "ResetUserDataTransferWhenOpenApp": {
                need(name, args, name.equals("ResetUserDataTransferWhenOpenApp") ? 1 : 2);
                JsonObject c = context(args);
                accounts.count(text(c.get("Id")), text(c.get("Sk")), name);
                return null;
            }
            default:
                throw new Accounts.CallError("unknown call: " + name);
        }
    }

    private JsonObject info(Accounts.Snapshot a) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", a.Id);
        o.addProperty("Sk", a.Sk);
        o.addProperty("Username", a.Username);
        o.addProperty("HasReadFeedback", a.HasReadFeedback);
        o.addProperty("AndroidVersionCode", androidVersionCode);
        o.add("AndroidAdOrderList", gson.toJsonTree(adOrderList));
        return o;
    }

    private void feedbackPage(HttpExchange ex, String userId) throws IOException {
        List<Accounts.Message> messages = accounts.openConversation(userId);
        System.out.println("accountserver: feedback page " + userId + (messages == null ? " -> unknown" : " -> read"));
        if (messages == null) {
            send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Feedback</title></head>"
                    + "<body><p>" + Accounts.NO_ACCOUNT + ": " + html(userId) + "</p></body></html>");
            return;
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuilder b = new StringBuilder();
        b.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>Feedback</title></head>\n<body>\n<h3>Feedback</h3>\n");
        if (messages.isEmpty()) {
            b.append("<p>No messages yet.</p>\n");
        }
        for (Accounts.Message m : messages) {
            b.append("<div class=\"").append(m.fromSupport ? "support" : "user")
                    .append("\" style=\"white-space:pre-wrap;margin:8px 0\"><b>")
                    .append(m.fromSupport ? "Support" : "You").append("</b> <small>")
                    .append(time.format(new Date(m.time))).append("</small><br>");
            if (m.imageUrl == null) {
                b.append(html(m.text));
            } else if (m.imageUrl.startsWith("http://") || m.imageUrl.startsWith("https://")) {
                b.append("<img src=\"").append(html(m.imageUrl)).append("\" style=\"max-width:100%\">");
            } else {
                b.append(html(m.imageUrl));
            }
            b.append("</div>\n");
        }
        b.append("<hr>\n<form method=\"post\" action=\"/client/reply\">")
                .append("<input type=\"hidden\" name=\"UserId\" value=\"").append(html(userId)).append("\">")
                .append("<textarea name=\"message\" rows=\"3\" cols=\"40\"></textarea><br>")
                .append("<button type=\"submit\">Reply as support</button></form>\n</body></html>\n");
        send(ex, 200, "text/html; charset=utf-8", b.toString());
    }

    private void feedbackReply(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
        String userId = form.get("UserId");
        try {
            accounts.addFromSupport(userId, form.get("message"));
        } catch (IllegalArgumentException e) {
            System.out.println("accountserver: support reply " + userId + " -> error: " + e.getMessage());
            send(ex, 400, "text/plain; charset=utf-8", e.getMessage());
            return;
        }
        System.out.println("accountserver: support reply " + userId + " -> ok");
        String page = "/client/?n=" + FEEDBACK_PAGE + "&UserId=" + URLEncoder.encode(userId, StandardCharsets.UTF_8);
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Reply</title></head>"
                + "<body><p>Reply added.</p><p><a href=\"" + html(page) + "\">Back to the conversation</a></p></body></html>");
    }

    private void uploadImage(HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        Part part = firstFilePart(readBody(ex), ex.getRequestHeaders().getFirst("Content-Type"));
        if (part == null) {
            answer.addProperty("state", "ERROR: no file part");
            System.out.println("accountserver: upload -> error: no file part");
        } else {
            String name = accounts.addUpload(extension(part.filename), part.contentType, part.data);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) {
                host = address();
            }
            String url = "https://" + host + "/upload/" + name;
            answer.addProperty("state", "SUCCESS");
            answer.addProperty("url", url);
            answer.addProperty("title", name);
            answer.addProperty("original", part.filename);
            answer.addProperty("size", part.data.length);
            System.out.println("accountserver: upload " + part.data.length + " bytes -> " + url);
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer));
    }

    private void serveUpload(HttpExchange ex, String name) throws IOException {
        Accounts.Upload u = accounts.upload(name);
        if (u == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such upload: " + name);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", u.contentType);
        ex.sendResponseHeaders(200, u.data.length == 0 ? -1 : u.data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(u.data);
        }
    }

    private JsonObject stats() {
        JsonArray list = new JsonArray();
        for (Accounts.Snapshot a : accounts.all()) {
            JsonObject o = new JsonObject();
            o.addProperty("Id", a.Id);
            o.addProperty("Username", a.Username);
            o.addProperty("DeviceId", a.DeviceId);
            o.addProperty("HasReadFeedback", a.HasReadFeedback);
            o.add("Counts", gson.toJsonTree(a.Counts));
            JsonArray messages = new JsonArray();
            for (Accounts.Message m : a.Messages) {
                messages.add(m.toString());
            }
            o.add("Messages", messages);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("Accounts", list);
        o.add("ErrorLogs", gson.toJsonTree(accounts.errorLogs()));
        o.add("Uploads", gson.toJsonTree(accounts.uploadNames()));
        return o;
    }

    // ---- helpers ----

    private static final class Part {
        String filename;
        String contentType = "application/octet-stream";
        byte[] data;
    }

    /** The first part of a multipart/form-data body that has a filename, else its first part; null if none. */
    private static Part firstFilePart(byte[] body, String contentType) {
        String boundary = null;
        if (contentType != null) {
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.toLowerCase().startsWith("boundary=")) {
                    boundary = p.substring("boundary=".length()).trim();
                    if (boundary.length() >= 2 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            return null;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Part first = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            int end = indexOf(body, headerEnd, start);
            if (end < 0) {
                break;
            }
            int next = indexOf(body, nextDelimiter, end + 4);
            if (next < 0) {
                break;
            }
            Part part = new Part();
            part.data = Arrays.copyOfRange(body, end + 4, next);
            for (String line : new String(body, start, end - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-type") && !value.isEmpty()) {
                    part.contentType = value;
                } else if (name.equals("content-disposition")) {
                    part.filename = dispositionValue(value, "filename");
                }
            }
            if (part.filename != null) {
                return part;
            }
            if (first == null) {
                first = part;
            }
            pos = next + 2;
        }
        return first;
    }

    private static String dispositionValue(String disposition, String name) {
        for (String p : disposition.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith(name + "=")) {
                String v = p.substring(name.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static String extension(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot + 1);
        return ext.matches("[A-Za-z0-9]{1,8}") ? "." + ext.toLowerCase() : "";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void need(String name, JsonArray args, int n) throws Accounts.CallError {
        if (args.size() != n) {
            throw new Accounts.CallError("bad arguments for " + name + ": want " + n + ", got " + args.size());
        }
    }

    private static JsonObject context(JsonArray args) throws Accounts.CallError {
        JsonElement e = args.get(0);
        if (e == null || !e.isJsonObject()) {
            throw new Accounts.CallError("bad arguments: no ClientRequestContext");
        }
        return e.getAsJsonObject();
    }

    /** Who a call is from, for the log line: the device id to register, the context's Id, or the first argument. */
    private static String caller(String name, JsonArray args) {
        if (args.size() == 0) {
            return "-";
        }
        JsonElement e = "AutoRegisterV8".equals(name) && args.size() > 1 ? args.get(1) : args.get(0);
        String id = e.isJsonObject() ? text(e.getAsJsonObject().get("Id")) : text(e);
        return id == null || id.isEmpty() ? "-" : id;
    }

    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] data = in.readNBytes(MAX_BODY + 1);
            if (data.length > MAX_BODY) {
                throw new IOException("request body over " + MAX_BODY + " bytes");
            }
            return data;
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // a badly escaped pair is left out
            }
        }
        return m;
    }

    private static String html(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private static List<String> parseList(String s) {
        List<String> list = new ArrayList<>();
        for (String p : s.split(",")) {
            if (!p.trim().isEmpty()) {
                list.add(p.trim());
            }
        }
        return Collections.unmodifiableList(list);
    }

    private static Integer parseVersion(String s) {
        s = s.trim();
        return s.isEmpty() || s.equalsIgnoreCase("null") ? null : Integer.valueOf(s);
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
