// Stand-in for the VPN core (a Go native library, which can't be had): a Robolectric shadow of
// LayerVpnSyscall_android__Gen whose natives reach GoCore. Each reads its arguments from the buffer
// in the order the Gen wrapper wrote them, then writes its reply there after ResetToWrite.
package gocore;

import github.com.bronze1man.kmg.kmgVpnV2.LayerVpnSyscall_android__Gen;

import kmgGajLib.GoBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LayerVpnSyscall_android__Gen.class)
public class ShadowLayerVpnSyscallAndroidGen {

    @Implementation
    protected static void kmgGaoc_java_GetCurrentStatusAndroid(GoBuffer _buf) {
        _buf.ResetToWrite();
        _buf.writeString(GoCore.status());
    }

    @Implementation
    protected static void kmgGaoc_java_GetVpnConfigSerializeString(GoBuffer _buf) {
        _buf.ResetToWrite();
        _buf.writeString(GoCore.vpnConfigString());
    }

    @Implementation
    protected static void kmgGaoc_java_SetVpnConfigFromSerialzeString(GoBuffer _buf) {
        GoCore.setVpnConfigFromString(_buf.readString());
    }

    @Implementation
    protected static void kmgGaoc_java_GetUptimeDurationInt(GoBuffer _buf) {
        _buf.ResetToWrite();
        _buf.writeInt(GoCore.uptimeSeconds());
    }

    @Implementation
    protected static void Connect() {
        GoCore.connect();
    }

    @Implementation
    protected static void DisConnect() {
        GoCore.disConnect();
    }

    /** Runs on the core's own thread, as the app calls it from the main thread, where the service starts. */
    @Implementation
    protected static void Reconnect() {
        new Thread(GoCore::reconnect).start();
    }
}
