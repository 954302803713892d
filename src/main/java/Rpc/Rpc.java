/*
 * Sends named calls to the account server's ClientApi and turns the answers into Java objects or
 * exceptions. A process-wide default client starts with no url. ConfigDefaultClient replaces it
 * with a new instance, and GetDefaultClient returns whichever instance is current; each instance
 * keeps its url and key fixed. Every public call method passes its name, a result class and its
 * arguments to call. That method builds the JSON request, posts it over a new HttpURLConnection,
 * reads the whole body, and checks Error before it converts Result. Gson serializes FrontUserInfo
 * and ClientRequestContext field by field, so their field names are the JSON keys.
 */
package Rpc;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Client of the account server's ClientApi. Every call is one HTTP POST of UTF-8 JSON to the
 * configured url: {"Name":"CallName","Key":"client key","Args":[arguments in order]}. The server
 * answers {"Result":value or null,"Error":""}. A non-empty Error is thrown as an Exception whose
 * message is that text; a network failure, an HTTP status other than 200 or an unreadable answer
 * is thrown too.
 */
public class Rpc {
    /**
     * One Gson serves every call; it holds no state between calls.
     */
    private static final Gson gson = new Gson();
    /**
     * The read timeout limits each wait for data, not the length of the whole call.
     */
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;

    // Until ConfigDefaultClient is called, every call of the default client fails with a message.
    private static volatile Rpc defaultClient = new Rpc(null, null);

    /**
     * A null or empty url makes every call throw before any network work.
     */
    private final String url;
    private final String key;

    private Rpc(String url, String key) {
        this.url = url;
        this.key = key;
    }

    /**
     * The volatile write makes the new client visible to other threads, but a client fetched
     * earlier keeps its old url and key.
     */
    public static void ConfigDefaultClient(String url, String key) {
        defaultClient = new Rpc(url, key);
    }

    public static Rpc GetDefaultClient() {
        return defaultClient;
    }

    /**
     * The Result type of GetFrontUserInfoV8 and AutoRegisterV8. Gson sets only the keys present in
     * the answer; AndroidVersionCode is an Integer, so a missing value stays null rather than 0.
     */
    public static class FrontUserInfo {
        public String Id;
        public String Sk;
        public String Username;
        public boolean HasReadFeedback;
        public Integer AndroidVersionCode;
        public List<String> AndroidAdOrderList;
    }

    /**
     * Sent as the first argument of most calls. Gson leaves null fields out of the JSON, while
     * Version, an int, is always sent (0 if unset).
     */
    public static class ClientRequestContext {
        public String Id;
        public String Sk;
        public String Language;
        public String CountryCode;
        public String TimeZoneName;
        public int Version;
        public String SimpleDeviceId;
    }

    public FrontUserInfo GetFrontUserInfoV8(ClientRequestContext ctx) throws Exception {
        return call("GetFrontUserInfoV8", FrontUserInfo.class, ctx);
    }

    public FrontUserInfo AutoRegisterV8(ClientRequestContext ctx, String deviceId) throws Exception {
        return call("AutoRegisterV8", FrontUserInfo.class, ctx, deviceId);
    }

    public void UploadErrorLog(ClientRequestContext ctx, String message, String system, String device) throws Exception {
        call("UploadErrorLog", Void.class, ctx, message, system, device);
    }

    /**
     * The two feedback calls pass id and sk as separate leading arguments instead of a context.
     */
    public void FrontFeedbackAddFromUser(String id, String sk, String message, String platform) throws Exception {
        call("FrontFeedbackAddFromUser", Void.class, id, sk, message, platform);
    }

    public void AppImageFeedBackFromUserV2(String id, String sk, String url, String platform, String version) throws Exception {
        call("AppImageFeedBackFromUserV2", Void.class, id, sk, url, platform, version);
    }

    public void OpenByIdAndPlatformWithAdsAnalysis(ClientRequestContext ctx, String platform) throws Exception {
        call("OpenByIdAndPlatformWithAdsAnalysis", Void.class, ctx, platform);
    }

    public void AdsGetByIdAndPlatform(ClientRequestContext ctx, String platform) throws Exception {
        call("AdsGetByIdAndPlatform", Void.class, ctx, platform);
    }

    public void AdsShowByIdAndPlatform(ClientRequestContext ctx, String platform) throws Exception {
        call("AdsShowByIdAndPlatform", Void.class, ctx, platform);
    }

    public void SuccessByIdAndPlatform(ClientRequestContext ctx, String platform) throws Exception {
        call("SuccessByIdAndPlatform", Void.class, ctx, platform);
    }

    public void ClickConnectWithPlatform(ClientRequestContext ctx, String platform) throws Exception {
        call("ClickConnectWithPlatform", Void.class, ctx, platform);
    }

    public void ConnectedSuccessWithPlatform(ClientRequestContext ctx, String platform) throws Exception {
        call("ConnectedSuccessWithPlatform", Void.class, ctx, platform);
    }

    public void ResetUserDataTransferWhenOpenApp(ClientRequestContext ctx) throws Exception {
        call("ResetUserDataTransferWhenOpenApp", Void.class, ctx);
    }

    /** Sends one call and returns its Result read as resultType (null for Void or a null Result). */
    private <T> T call(String name, Class<T> resultType, Object... args) throws Exception {
        if (url == null || url.isEmpty()) {
            throw new Exception("Rpc." + name + ": ConfigDefaultClient has not been called");
        }
        JsonObject request = new JsonObject();
        request.addProperty("Name", name);
        request.addProperty("Key", key);
        // The server reads arguments by position, so their order must match the call's parameters.
        request.add("Args", gson.toJsonTree(args));
        // Encoded once up front so that its byte length is known for fixed-length streaming.
        byte[] body = gson.toJson(request).getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        String text;
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Sends a Content-Length and streams the body unbuffered. It must be set before
            // getOutputStream, and writing other than body.length bytes fails.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // A non-200 status throws before any body is read, so an error page's text is
                // never parsed.
                throw new Exception("Rpc." + name + ": HTTP " + status + " from " + url);
            }
            text = readAll(conn.getInputStream());
        } finally {
            // Runs on every path, including the HTTP error throw and read failures.
            conn.disconnect();
        }

        JsonObject response;
        try {
            response = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Exception("Rpc." + name + ": unreadable answer: " + e.getMessage());
        }
        JsonElement error = response.get("Error");
        // A missing, JSON-null or empty Error counts as success. For example,
        // {"Result":null,"Error":"wrong sk"} throws Exception("wrong sk") with no call-name
        // prefix, so callers see the server's text exactly.
        if (error != null && !error.isJsonNull() && !error.getAsString().isEmpty()) {
            throw new Exception(error.getAsString());
        }
        JsonElement result = response.get("Result");
        // For Void calls any Result the server sends is ignored.
        if (resultType == Void.class || result == null || result.isJsonNull()) {
            return null;
        }
        // Keys the target class lacks are ignored; fields the answer omits keep their defaults.
        return gson.fromJson(result, resultType);
    }

    /**
     * Reads to end of stream in 8 KiB chunks and decodes once at the end, so a UTF-8 character
     * split across two chunks still decodes whole. It closes the stream even when a read fails.
     */
    private static String readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
