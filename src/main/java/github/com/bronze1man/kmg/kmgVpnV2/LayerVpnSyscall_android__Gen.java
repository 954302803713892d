/*
 * Bridges Java and Go for the VPN layer through GoBuffer, in both directions. Each public wrapper
 * allocates a GoBuffer, writes any arguments, passes it to the matching native method, reads the
 * result back and frees the buffer. The private kmgGaoc_java_kmgVpnV2Java* methods work the other
 * way. They read their arguments from the buffer they are handed, call
 * LayerVpnSyscallAndroidService, and write any reply into that same buffer.
 */
package github.com.bronze1man.kmg.kmgVpnV2;

import kmgGajLib.GoBuffer;

/**
 * Java/Go bridge for the VPN layer: Go-side functions are called through native methods with a GoBuffer,
 * and the private kmgGaoc_java_kmgVpnV2Java* methods are called from Go to reach the Android service.
 */
public final class LayerVpnSyscall_android__Gen{
	/**
	 * The trailing comment gives the Go signature as inputs, a comma, then outputs, so (,string)
	 * means no input and one string result, which the wrapper reads with readString.
	 */
	public static native void           kmgGaoc_java_GetCurrentStatusAndroid(GoBuffer _buf /*(,string)*/);
	public static native void           kmgGaoc_java_GetVpnConfigSerializeString(GoBuffer _buf /*(,string)*/);
	public static native void           kmgGaoc_java_SetVpnConfigFromSerialzeString(GoBuffer _buf /*(string,)*/);
	public static native void           kmgGaoc_java_GetUptimeDurationInt(GoBuffer _buf /*(,int64)*/);
	/**
	 * These three take no GoBuffer, so no data passes either way, and UiInterfaceAndroid calls
	 * them directly rather than through a wrapper.
	 */
	public static native void            Connect();
	public static native void            DisConnect();
	public static native void            Reconnect();
	/**
	 * Reply shape for the tun and protect callbacks, written to the buffer by
	 * _kmgGaoc_Marshal_FdAndError.
	 */
	public static class FdAndError{
		long   Fd;
		String Error;
	}

	static {
		// Runs once when the class loads, before any wrapper or native method of this class can be
		// used.
		GoBuffer.init();
	}

	public static String               GetCurrentStatusAndroid(){
		GoBuffer _buf = new GoBuffer();
		kmgGaoc_java_GetCurrentStatusAndroid(_buf/*,string*/);
		String               _ret = _buf.readString();
		// The buffer is freed only after the result has been read out of it.
		_buf.free();
		return _ret;
	}

	public static String               GetVpnConfigSerializeString(){
		GoBuffer _buf = new GoBuffer();
		kmgGaoc_java_GetVpnConfigSerializeString(_buf/*,string*/);
		String               _ret = _buf.readString();
		_buf.free();
		return _ret;
	}

	// 设置配置
	public static void                    SetVpnConfigFromSerialzeString(String s){
		GoBuffer _buf = new GoBuffer();
		_buf.writeString(s);
		kmgGaoc_java_SetVpnConfigFromSerialzeString(_buf/*string,*/);
		_buf.free();
	}

	//返回vpn服务活跃的时间
	public static long              GetUptimeDurationInt(){
		GoBuffer _buf = new GoBuffer();
		kmgGaoc_java_GetUptimeDurationInt(_buf/*,int64*/);
		long               _ret = _buf.readInt();
		_buf.free();
		return _ret;
	}

	//android特有的功能:创建一个tun设备,
	//返回的是文件句柄
	private static void kmgGaoc_java_kmgVpnV2JavaEstablishTun(GoBuffer _buf){
		// Reads follow a fixed order, mtu first and then clientIp, so they line up with the order
		// in which the caller wrote them.
		long                _kmgGaoc_read_mtu              = _buf.readInt();
		String                _kmgGaoc_read_clientIp         = _buf.readString();
		FdAndError            _ret                           = LayerVpnSyscallAndroidService.kmgVpnV2JavaEstablishTun(_kmgGaoc_read_mtu,_kmgGaoc_read_clientIp);
		// The buffer arrived holding the arguments, and it is reset before the reply is written so
		// that the FdAndError result goes back in the same buffer.
		_buf.ResetToWrite();
		_kmgGaoc_Marshal_FdAndError(_buf,_ret);
	}

	//android特有的功能:错误提示
	private static void kmgGaoc_java_kmgVpnV2JavaOnError(GoBuffer _buf){
		/*(string,)*/
		String                _kmgGaoc_read_msg              = _buf.readString();
		LayerVpnSyscallAndroidService.kmgVpnV2JavaOnError(_kmgGaoc_read_msg);
	}

	//android特有的功能:状态改变的提示
	private static void kmgGaoc_java_kmgVpnV2JavaOnStatusChange(GoBuffer _buf){
		/*(string,)*/
		String                _kmgGaoc_read_status           = _buf.readString();
		LayerVpnSyscallAndroidService.kmgVpnV2JavaOnStatusChange(_kmgGaoc_read_status);
	}

	//安卓特有接口 android a socket's protect it from tun
	//返回的是文件句柄
	private static void kmgGaoc_java_kmgVpnV2JavaProtectDialer(GoBuffer _buf){
		// Four arguments are read in a fixed order: network, source IP bytes, destination IP
		// bytes, then port.
		String                _kmgGaoc_read_network          = _buf.readString();
		byte[]               _kmgGaoc_read_srcIp            = _buf.readByteSlice();
		byte[]               _kmgGaoc_read_dstIp            = _buf.readByteSlice();
		long                _kmgGaoc_read_port             = _buf.readInt();
		FdAndError            _ret                           = LayerVpnSyscallAndroidService.kmgVpnV2JavaProtectDialer(_kmgGaoc_read_network,_kmgGaoc_read_srcIp,_kmgGaoc_read_dstIp,_kmgGaoc_read_port);
		_buf.ResetToWrite();
		_kmgGaoc_Marshal_FdAndError(_buf,_ret);
	}

	/**
	 * Reads nothing from the buffer and only writes the service's string reply after resetting it.
	 */
	private static void kmgGaoc_java_kmgVpnV2JavaCanConnectAndInit(GoBuffer _buf){
		/*(,string)*/
		String                _ret                           = LayerVpnSyscallAndroidService.kmgVpnV2JavaCanConnectAndInit();
		_buf.ResetToWrite();
		_buf.writeString(_ret);
	}

	/**
	 * The field order, Fd as an int and then Error as a string, is the layout the reading side
	 * must expect.
	 */
	private static void _kmgGaoc_Marshal_FdAndError(GoBuffer _buf,FdAndError _var){
		_buf.writeInt(_var.Fd);
		_buf.writeString(_var.Error);
	}
}
