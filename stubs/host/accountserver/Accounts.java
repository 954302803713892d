// Accounts, feedback conversations, report counts, error logs and uploaded files kept in memory by the account server stand-in.
package accountserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account server stand-in's memory. Every method takes the one lock, so calls from the
 * server's threads and from a test are safe together; what leaves here is a copy.
 */
final class Accounts {
    static final String NO_ACCOUNT = "账号不存在";
    static final String WRONG_SK = "密码错误";

    /** A refused call; its message goes back to the client as the Error. */
    static final class CallError extends Exception {
        private static final long serialVersionUID = 1L;

        CallError(String message) {
            super(message);
        }
    }

    /** One message of a user's feedback conversation: text, or a picture url. */
    static final class Message {
        final boolean fromSupport;
        final String text;
        final String imageUrl;
        final long time;

        Message(boolean fromSupport, String text, String imageUrl) {
            this.fromSupport = fromSupport;
            this.text = text;
            this.imageUrl = imageUrl;
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            String who = fromSupport ? "support" : "user";
            return imageUrl != null ? who + " image: " + imageUrl : who + ": " + text;
        }
    }

    /** Copy of an account as it is at one moment. */
    static final class Snapshot {
        String Id;
        String Sk;
        String Username;
        String DeviceId;
        boolean HasReadFeedback;
        List<Message> Messages;
        Map<String, Integer> Counts;
    }

    private static final class Account {
        String id;
        String sk;
        String username;
        String deviceId;
        boolean hasReadFeedback = true;
        final List<Message> messages = new ArrayList<>();
        final Map<String, Integer> counts = new LinkedHashMap<>();
    }

    static final class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<String> errorLogs = new ArrayList<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();

    /** Makes a new account for the device; every registration gives a new one. */
    synchronized Snapshot register(String deviceId) throws CallError {
        if (deviceId == null || deviceId.trim().isEmpty()) {
            throw new CallError("设备ID为空");
        }
        Account a = new Account();
        do {
            a.id = randomHex(8);
        } while (accounts.containsKey(a.id));
        a.sk = randomHex(16);
        a.username = "user" + randomHex(4);
        a.deviceId = deviceId;
        accounts.put(a.id, a);
        return snapshot(a);
    }

    /** The account of id if sk is its secret key; else a CallError the app understands. */
    synchronized Snapshot check(String id, String sk) throws CallError {
        return snapshot(find(id, sk));
    }

    synchronized void count(String id, String sk, String kind) throws CallError {
        Account a = find(id, sk);
        Integer n = a.counts.get(kind);
        a.counts.put(kind, n == null ? 1 : n + 1);
    }

    synchronized void addFromUser(String id, String sk, String text, String imageUrl) throws CallError {
        Account a = find(id, sk);
        if (imageUrl != null) {
            if (imageUrl.trim().isEmpty()) {
                throw new CallError("图片地址为空");
            }
            a.messages.add(new Message(false, null, imageUrl));
        } else {
            if (text == null || text.trim().isEmpty()) {
                throw new CallError("内容为空");
            }
            a.messages.add(new Message(false, text, null));
        }
    }

    /** Adds a support reply; the user's conversation becomes unread. */
    synchronized void addFromSupport(String id, String text) {
        Account a = accounts.get(id);
        if (a == null) {
            throw new IllegalArgumentException(NO_ACCOUNT + ": " + id);
        }
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException("empty reply");
        }
        a.messages.add(new Message(true, text, null));
        a.hasReadFeedback = false;
    }

    /** The conversation of id for its page, marking it read; null for an unknown id. */
    synchronized List<Message> openConversation(String id) {
        Account a = id == null ? null : accounts.get(id);
        if (a == null) {
            return null;
        }
        a.hasReadFeedback = true;
        return new ArrayList<>(a.messages);
    }

    synchronized void addErrorLog(String line) {
        errorLogs.add(line);
    }

    synchronized List<String> errorLogs() {
        return new ArrayList<>(errorLogs);
    }

    synchronized String addUpload(String extension, String contentType, byte[] data) {
        String name;
        do {
            name = randomHex(8) + extension;
        } while (uploads.containsKey(name));
        uploads.put(name, new Upload(contentType, data));
        return name;
    }

    synchronized Upload upload(String name) {
        return uploads.get(name);
    }

    synchronized List<String> uploadNames() {
        return new ArrayList<>(uploads.keySet());
    }

    synchronized Snapshot get(String id) {
        Account a = id == null ? null : accounts.get(id);
        return a == null ? null : snapshot(a);
    }

    synchronized List<Snapshot> all() {
        List<Snapshot> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            list.add(snapshot(a));
        }
        return list;
    }

    private Account find(String id, String sk) throws CallError {
        Account a = id == null ? null : accounts.get(id);
        if (a == null) {
            throw new CallError(NO_ACCOUNT);
        }
        if (!a.sk.equals(sk)) {
            throw new CallError(WRONG_SK);
        }
        return a;
    }

    private static Snapshot snapshot(Account a) {
        Snapshot s = new Snapshot();
        s.Id = a.id;
        s.Sk = a.sk;
        s.Username = a.username;
        s.DeviceId = a.deviceId;
        s.HasReadFeedback = a.hasReadFeedback;
        s.Messages = new ArrayList<>(a.messages);
        s.Counts = new LinkedHashMap<>(a.counts);
        return s;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
