/*
 * Gives the UI a small facade over the VPN layer. Init or InitEmpty hands a
 * ConnectRequestInterface to LayerVpnSyscallAndroidService, and the other methods forward to the
 * generated Go bridge.
 */
package github.com.bronze1man.kmg.kmgVpnV2;

/**
 * UI entry points for the VPN layer and the callback interface for its errors and status changes.
 */
public final class UiInterfaceAndroid{

	public interface ConnectRequestInterface{
		void OnError(String msg);

		void OnStatusChange(String status);
	}

	public static void Init(ConnectRequestInterface cb){
		LayerVpnSyscallAndroidService.Init(cb);
	}

	public static void InitEmpty(){
		// Registers callbacks that ignore every error and status message, for callers that want
		// none.
		LayerVpnSyscallAndroidService.Init(new ConnectRequestInterface() {
			@Override
			public void OnError(String msg) {
			}
			@Override
			public void OnStatusChange(String status) {
			}
		});
	}

	public static void Connect(){
		LayerVpnSyscall_android__Gen.Connect();
	}

	public static void DisConnect(){
		// Go is told to disconnect before the Android VPN service is stopped.
		LayerVpnSyscall_android__Gen.DisConnect();
		LayerVpnSyscallAndroidService.stopVpnService();
	}

	public static void Reconnect(){
		LayerVpnSyscall_android__Gen.Reconnect();
	}

	/**
	 * Returns the value from GetUptimeDurationInt unchanged, with no unit conversion here.
	 */
	public static long GetUptimeSecond(){
		return LayerVpnSyscall_android__Gen.GetUptimeDurationInt();
	}

	public static String GetCurrentStatus(){
		return LayerVpnSyscall_android__Gen.GetCurrentStatusAndroid();
	}
}
