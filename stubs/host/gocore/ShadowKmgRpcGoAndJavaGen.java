// Stand-in for the VPN core (a Go native library, which can't be had): a Robolectric shadow of
// kmgRpcGoAndJava__Gen whose natives reach GoCore. Each reads its arguments from the buffer in the
// order the Gen wrapper wrote them, then writes its reply there after ResetToWrite.
package gocore;

import kmgGajLib.GoBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import weldaNor.SnailAarMain.SnailAar.kmgRpcGoAndJava__Gen;

@Implements(kmgRpcGoAndJava__Gen.class)
public class ShadowKmgRpcGoAndJavaGen {

    @Implementation
    protected static void Init() {
        GoCore.init();
    }

    @Implementation
    protected static void kmgGaoc_java_EnsureInitForJava(GoBuffer _buf) {
        _buf.ResetToWrite();
        _buf.writeBool(GoCore.ensureInit());
    }

    @Implementation
    protected static void kmgGaoc_java_ChooseServerSetNameForJava(GoBuffer _buf) {
        GoCore.chooseServer(_buf.readString());
    }

    @Implementation
    protected static void kmgGaoc_java_ChooseServerGetNameForJava(GoBuffer _buf) {
        _buf.ResetToWrite();
        _buf.writeString(GoCore.chosenServer());
    }

    @Implementation
    protected static void kmgGaoc_java_ChooseServerGetNameListForJava(GoBuffer _buf) {
        _buf.ResetToWrite();
        _buf.writeString(GoCore.serverNameListJson());
    }

    @Implementation
    protected static void kmgGaoc_java_SetVpnConfig(GoBuffer _buf) {
        String id = _buf.readString();
        String sk = _buf.readString();
        _buf.ResetToWrite();
        _buf.writeString(GoCore.setVpnConfig(id, sk, ""));
    }

    @Implementation
    protected static void kmgGaoc_java_HvidnsEnsureInit(GoBuffer _buf) {
        _buf.ResetToWrite();
        _buf.writeString(GoCore.hvidnsEnsureInit());
    }

    @Implementation
    protected static void kmgGaoc_java_HviDnsLookupPartKeyFromCache(GoBuffer _buf) {
        String key = _buf.readString();
        _buf.ResetToWrite();
        _buf.writeString(GoCore.lookupFromCache(key));
    }

    @Implementation
    protected static void kmgGaoc_java_GetCurrentVersion(GoBuffer _buf) {
        _buf.ResetToWrite();
        _buf.writeInt(GoCore.currentVersion());
    }

    @Implementation
    protected static void kmgGaoc_java_GetAreaGeoList(GoBuffer _buf) {
        _buf.ResetToWrite();
        _buf.writeString(GoCore.areaGeoListJson());
    }

    @Implementation
    protected static void kmgGaoc_java_SetVpnConfigByTypeAndReturn(GoBuffer _buf) {
        String id = _buf.readString();
        String sk = _buf.readString();
        String geoType = _buf.readString();
        _buf.ResetToWrite();
        _buf.writeString(geoType.isEmpty() ? "vpn config: empty area" : GoCore.setVpnConfig(id, sk, geoType));
    }
}
