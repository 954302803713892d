// Stand-in for the VPN core (a Go native library, which can't be had): its state and behaviour,
// reached from the app through the shadows of the two __Gen classes. The tunnel's packet forwarding
// and the VPN servers are not rebuilt: a connect makes the tun and dials the chosen server.
package gocore;

import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import com.google.gson.Gson;

import github.com.bronze1man.kmg.kmgVpnV2.LayerVpnSyscall_android__Gen;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import kmgGajLib.GoBuffer;

/**
 * Settings: a properties file, its path from the system property gocore.settings, else the
 * environment variable GOCORE_SETTINGS, else stubs/gocore.properties in the working directory; a
 * system property gocore.KEY overrides KEY. They are read on first use and again after reset().
 * Keys: ApiAddrList (and any other key) for the name cache, CurrentVersion, ServerNameList (comma
 * separated), Server.NAME (host:port of each server), AreaGeoList (comma separated), ClientIp (the
 * tun's own address).
 */
public class GoCore {
    public static final String Connected = "Connected";
    public static final String Connecting = "Connecting";
    public static final String DisConnected = "DisConnected";
    public static final String DisConnecting = "DisConnecting";

    static final int tunMtu = 1400;

    private static final Gson gson = new Gson();
    // Serialises Connect, DisConnect, Reconnect and reset, as the core's own lock would.
    private static final Object opLock = new Object();

    private static Properties settings;
    private static String settingsError = "";
    private static boolean initialised;
    private static String chosenServer = "";
    private static String id = "";
    private static String sk = "";
    private static String area = "";

    private static volatile String status = DisConnected;
    private static long connectedAtMs;
    // The protected socket to the server, got from the app while connected (detached to the core,
    // closed here); the tun stays the app's service's.
    private static long serverFd = -1;

    /** The config as GetVpnConfigSerializeString writes it. */
    static class VpnConfig {
        String Id;
        String Sk;
        String Area;
        String Server;
    }

    /**
     * Back to a new core: DisConnected (without telling the app), the server socket closed, no
     * VPN config, the default server chosen, not initialised, settings read again on next use.
     */
    public static void reset() {
        synchronized (opLock) {
            closeHeld();
            synchronized (GoCore.class) {
                status = DisConnected;
                connectedAtMs = 0;
                settings = null;
                settingsError = "";
                initialised = false;
                chosenServer = "";
                id = "";
                sk = "";
                area = "";
            }
        }
    }

    // ---- settings and name cache

    /** The settings, read on first use; null (and settingsError set) when they can't be read. */
    static synchronized Properties settings() {
        if (settings != null) {
            return settings;
        }
        String path = System.getProperty("gocore.settings");
        if (path == null || path.isEmpty()) {
            path = System.getenv("GOCORE_SETTINGS");
        }
        if (path == null || path.isEmpty()) {
            path = "stubs/gocore.properties";
        }
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(new File(path)), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (Exception e) {
            settingsError = "gocore: cannot read settings " + path + ": " + e;
            return null;
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("gocore.") && !name.equals("gocore.settings")) {
                p.setProperty(name.substring("gocore.".length()), System.getProperty(name));
            }
        }
        settings = p;
        settingsError = "";
        return settings;
    }

    static String setting(String key) {
        Properties p = settings();
        return p == null ? "" : p.getProperty(key, "").trim();
    }

    static List<String> settingList(String key) {
        List<String> list = new ArrayList<String>();
        for (String s : setting(key).split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    static void init() {
        hvidnsEnsureInit();
    }

    /** Loads the name cache from the settings: "" or why it could not. */
    static synchronized String hvidnsEnsureInit() {
        if (settings() == null) {
            return settingsError;
        }
        initialised = true;
        return "";
    }

    static synchronized boolean ensureInit() {
        return initialised;
    }

    static String lookupFromCache(String key) {
        return setting(key);
    }

    static long currentVersion() {
        try {
            return Long.parseLong(setting("CurrentVersion"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- servers, areas, config

    static String serverNameListJson() {
        return gson.toJson(settingList("ServerNameList"));
    }

    static synchronized String chosenServer() {
        List<String> names = settingList("ServerNameList");
        if (names.contains(chosenServer)) {
            return chosenServer;
        }
        return names.isEmpty() ? "" : names.get(0);
    }

    /** Chooses a server by name; an unknown name is ignored. */
    static synchronized void chooseServer(String name) {
        if (settingList("ServerNameList").contains(name)) {
            chosenServer = name;
        }
    }

    static String areaGeoListJson() {
        return gson.toJson(settingList("AreaGeoList"));
    }

    static synchronized String setVpnConfig(String newId, String newSk, String newArea) {
        if (newId == null || newId.isEmpty() || newSk == null || newSk.isEmpty()) {
            return "vpn config: empty Id or Sk";
        }
        if (!newArea.isEmpty() && !settingList("AreaGeoList").contains(newArea)) {
            return "vpn config: unknown area " + newArea;
        }
        id = newId;
        sk = newSk;
        area = newArea;
        return "";
    }

    static synchronized String vpnConfigString() {
        VpnConfig c = new VpnConfig();
        c.Id = id;
        c.Sk = sk;
        c.Area = area;
        c.Server = chosenServer();
        return gson.toJson(c);
    }

    /** Restores a config written by vpnConfigString; bad input leaves the config as it is. */
    static synchronized void setVpnConfigFromString(String s) {
        VpnConfig c;
        try {
            c = gson.fromJson(s, VpnConfig.class);
        } catch (RuntimeException e) {
            return;
        }
        if (c == null) {
            return;
        }
        String server = c.Server == null ? "" : c.Server;
        if (!server.isEmpty() && !settingList("ServerNameList").contains(server)) {
            return;
        }
        if (!setVpnConfig(c.Id, c.Sk, c.Area == null ? "" : c.Area).isEmpty()) {
            return;
        }
        if (!server.isEmpty()) {
            chosenServer = server;
        }
    }

    // ---- connection

    static String status() {
        return status;
    }

    static synchronized long uptimeSeconds() {
        if (!Connected.equals(status)) {
            return 0;
        }
        return (SystemClock.elapsedRealtime() - connectedAtMs) / 1000;
    }

    static void connect() {
        synchronized (opLock) {
            connectLocked();
        }
    }

    static void disConnect() {
        synchronized (opLock) {
            disConnectLocked();
        }
    }

    static void reconnect() {
        synchronized (opLock) {
            disConnectLocked();
            connectLocked();
        }
    }

    private static void connectLocked() {
        if (!DisConnected.equals(status)) {
            return;
        }
        GoBuffer buf = new GoBuffer();
        callJava("kmgGaoc_java_kmgVpnV2JavaCanConnectAndInit", buf);
        String err = buf.readString();
        if (!err.isEmpty()) {
            onError(err);
            return;
        }
        setStatus(Connecting);
        err = dial();
        if (err != null) {
            closeHeld();
            onError(err);
            setStatus(DisConnected);
            return;
        }
        synchronized (GoCore.class) {
            connectedAtMs = SystemClock.elapsedRealtime();
        }
        setStatus(Connected);
    }

    /** Makes the tun and the protected socket to the chosen server: null, or what failed. */
    private static String dial() {
        String server;
        synchronized (GoCore.class) {
            if (id.isEmpty() || sk.isEmpty()) {
                return "vpn config is not set";
            }
            if (settings() == null) {
                return settingsError;
            }
            server = chosenServer();
        }
        if (server.isEmpty()) {
            return "no server in settings";
        }
        String addr = setting("Server." + server);
        int colon = addr.lastIndexOf(':');
        if (colon <= 0) {
            return "no host:port for server " + server + " in settings";
        }
        String clientIp = setting("ClientIp");
        if (clientIp.isEmpty()) {
            return "no ClientIp in settings";
        }
        byte[] dstIp;
        long port;
        try {
            dstIp = InetAddress.getByName(addr.substring(0, colon).replace("[", "").replace("]", "")).getAddress();
            port = Long.parseLong(addr.substring(colon + 1));
        } catch (Exception e) {
            return "bad address of server " + server + ": " + addr;
        }

        GoBuffer buf = new GoBuffer();
        buf.writeInt(tunMtu);
        buf.writeString(clientIp);
        callJava("kmgGaoc_java_kmgVpnV2JavaEstablishTun", buf);
        buf.readInt();
        String err = buf.readString();
        if (!err.isEmpty()) {
            return err;
        }

        buf = new GoBuffer();
        buf.writeString("tcp");
        buf.writeByteSlice(new byte[0]);
        buf.writeByteSlice(dstIp);
        buf.writeInt(port);
        callJava("kmgGaoc_java_kmgVpnV2JavaProtectDialer", buf);
        long fd = buf.readInt();
        err = buf.readString();
        if (!err.isEmpty()) {
            return err;
        }
        synchronized (GoCore.class) {
            serverFd = fd;
        }
        return null;
    }

    private static void disConnectLocked() {
        if (DisConnected.equals(status)) {
            return;
        }
        setStatus(DisConnecting);
        closeHeld();
        setStatus(DisConnected);
    }

    /** Closes the socket to the server; the tun is closed by the app's service. */
    private static void closeHeld() {
        long fd;
        synchronized (GoCore.class) {
            fd = serverFd;
            serverFd = -1;
            connectedAtMs = 0;
        }
        if (fd >= 0) {
            try {
                ParcelFileDescriptor.adoptFd((int) fd).close();
            } catch (Exception e) {
                System.err.println("gocore: closing fd " + fd + ": " + e);
            }
        }
    }

    private static void setStatus(String s) {
        if (s.equals(status)) {
            return;
        }
        status = s;
        GoBuffer buf = new GoBuffer();
        buf.writeString(s);
        callJavaQuietly("kmgGaoc_java_kmgVpnV2JavaOnStatusChange", buf);
    }

    private static void onError(String msg) {
        GoBuffer buf = new GoBuffer();
        buf.writeString(msg);
        callJavaQuietly("kmgGaoc_java_kmgVpnV2JavaOnError", buf);
    }

    // ---- calls into the app, through the Gen class's private callbacks

    /**
     * Calls LayerVpnSyscall_android__Gen's private static method name with buf, which holds the
     * arguments and afterwards the reply. An exception from the app comes back as an error reply
     * (for the callbacks that answer an Fd and Error, or a string).
     */
    private static void callJava(String name, GoBuffer buf) {
        try {
            invoke(name, buf);
        } catch (Throwable e) {
            buf.ResetToWrite();
            if (!name.endsWith("CanConnectAndInit")) {
                buf.writeInt(-1);
            }
            buf.writeString(name + " failed: " + e);
        }
    }

    /** For the callbacks without a reply: an exception from the app is only printed. */
    private static void callJavaQuietly(String name, GoBuffer buf) {
        try {
            invoke(name, buf);
        } catch (Throwable e) {
            System.err.println("gocore: " + name + " threw:");
            e.printStackTrace();
        }
    }

    private static void invoke(String name, GoBuffer buf) throws Throwable {
        Method m = LayerVpnSyscall_android__Gen.class.getDeclaredMethod(name, GoBuffer.class);
        m.setAccessible(true);
        try {
            m.invoke(null, buf);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
