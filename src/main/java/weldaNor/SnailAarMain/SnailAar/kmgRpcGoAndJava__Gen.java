/*
 * Exposes Go functions for server choice, VPN configuration, DNS cache lookup, version and area
 * lists to Java. Each wrapper allocates a GoBuffer, writes its string arguments in parameter
 * order, calls the matching native method, reads at most one result and frees the buffer. The
 * signature comment beside each native method records the types and order that both sides use in
 * the buffer. Init is the only native method that takes no buffer.
 */
package weldaNor.SnailAarMain.SnailAar;

import kmgGajLib.GoBuffer;

public final class kmgRpcGoAndJava__Gen {

	/**
	 * Takes no buffer and returns nothing, so it passes no data through GoBuffer.
	 */
	public static native void           Init();
	public static native void           kmgGaoc_java_EnsureInitForJava(GoBuffer _buf /*(bool,)*/);
	public static native void           kmgGaoc_java_ChooseServerSetNameForJava(GoBuffer _buf /*(string,)*/);
	public static native void           kmgGaoc_java_ChooseServerGetNameForJava(GoBuffer _buf /*(,string)*/);
	public static native void           kmgGaoc_java_ChooseServerGetNameListForJava(GoBuffer _buf /*(,string)*/);
	/**
	 * Inputs come before the double comma and outputs after it, so this means two strings in and
	 * one string out, matching SetVpnConfig, which writes Id and Sk and reads one string.
	 */
	public static native void           kmgGaoc_java_SetVpnConfig(GoBuffer _buf /*(string,string,,string)*/);
	public static native void           kmgGaoc_java_HvidnsEnsureInit(GoBuffer _buf /*(,string)*/);
	public static native void           kmgGaoc_java_HviDnsLookupPartKeyFromCache(GoBuffer _buf /*(string,,string)*/);
	public static native void           kmgGaoc_java_GetCurrentVersion(GoBuffer _buf /*(,int64)*/);
	public static native void           kmgGaoc_java_GetAreaGeoList(GoBuffer _buf /*(,string)*/);
	public static native void           kmgGaoc_java_SetVpnConfigByTypeAndReturn(GoBuffer _buf /*(string,string,string,,string)*/);

	static {
		// Runs once when the class loads, before any wrapper or native method of this class is
		// used.
		GoBuffer.init();
	}

	public static boolean         EnsureInitForJava(){
		GoBuffer _buf = new GoBuffer();
		kmgGaoc_java_EnsureInitForJava(_buf/*bool,*/);
		// Nothing is written before the call, and the only data exchanged is the bool read back
		// afterwards.
		boolean          _ret = _buf.readBool();
		_buf.free();
		return _ret;
	}

	public static void                    ChooseServerSetNameForJava(String name){
		GoBuffer _buf = new GoBuffer();
		_buf.writeString(name);
		kmgGaoc_java_ChooseServerSetNameForJava(_buf/*string,*/);
		// No result is read, and the buffer is freed right after the call.
		_buf.free();
	}

	public static String               ChooseServerGetNameForJava(){
		GoBuffer _buf = new GoBuffer();
		kmgGaoc_java_ChooseServerGetNameForJava(_buf/*,string*/);
		String               _ret = _buf.readString();
		_buf.free();
		return _ret;
	}

	public static String               ChooseServerGetNameListForJava(){
		GoBuffer _buf = new GoBuffer();
		kmgGaoc_java_ChooseServerGetNameListForJava(_buf/*,string*/);
		String               _ret = _buf.readString();
		_buf.free();
		return _ret;
	}

	public static String               SetVpnConfig(String Id,String Sk){
		GoBuffer _buf = new GoBuffer();
		// The write order follows the parameter order, Id and then Sk.
		_buf.writeString(Id);
		_buf.writeString(Sk);
		kmgGaoc_java_SetVpnConfig(_buf/*string,string,,string*/);
		String               _ret = _buf.readString();
		_buf.free();
		return _ret;
	}

	public static String               HvidnsEnsureInit(){
		GoBuffer _buf = new GoBuffer();
		kmgGaoc_java_HvidnsEnsureInit(_buf/*,string*/);
		String               _ret = _buf.readString();
		_buf.free();
		return _ret;
	}

	public static String               HviDnsLookupPartKeyFromCache(String partKey){
		GoBuffer _buf = new GoBuffer();
		_buf.writeString(partKey);
		kmgGaoc_java_HviDnsLookupPartKeyFromCache(_buf/*string,,string*/);
		String               _ret = _buf.readString();
		_buf.free();
		return _ret;
	}

	public static long              GetCurrentVersion(){
		GoBuffer _buf = new GoBuffer();
		kmgGaoc_java_GetCurrentVersion(_buf/*,int64*/);
		// readInt yields a long, carrying the int64 result named in the native signature.
		long               _ret = _buf.readInt();
		_buf.free();
		return _ret;
	}

	public static String               GetAreaGeoList(){
		GoBuffer _buf = new GoBuffer();
		kmgGaoc_java_GetAreaGeoList(_buf/*,string*/);
		String               _ret = _buf.readString();
		_buf.free();
		return _ret;
	}

	public static String               SetVpnConfigByTypeAndReturn(String Id,String Sk,String geoType){
		GoBuffer _buf = new GoBuffer();
		// Three strings go in, in the order Id, Sk, geoType, and one string is read back after the
		// call.
		_buf.writeString(Id);
		_buf.writeString(Sk);
		_buf.writeString(geoType);
		kmgGaoc_java_SetVpnConfigByTypeAndReturn(_buf/*string,string,string,,string*/);
		String               _ret = _buf.readString();
		_buf.free();
		return _ret;
	}

}
