package github.com.bronze1man.kmg.kmgVpnV2;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.kmgAndroid.kmgContext;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The app's VpnService. The Go core reaches it through LayerVpnSyscall_android__Gen's callbacks:
 * it asks whether it may connect, has a tun made, has sockets made that bypass the tun, and
 * reports errors and status changes, which go on to the callback given to Init.
 */
public class LayerVpnSyscallAndroidService extends VpnService {
	// How long kmgVpnV2JavaCanConnectAndInit waits for the started service to be created.
	private static final long startWaitMs = 5000;
	private static final long startWaitSliceMs = 100;
	// How long a protected tcp socket may take to connect.
	private static final int dialTimeoutMs = 10000;

	private static final Object lock = new Object();
	private static volatile UiInterfaceAndroid.ConnectRequestInterface callback;
	// The running service, set by onCreate and cleared by onDestroy. Guarded by lock.
	private static LayerVpnSyscallAndroidService instance;
	// The tun handed to the Go core. It stays owned here, so the Go core must not close its fd.
	private static ParcelFileDescriptor tun;

	public static void Init(UiInterfaceAndroid.ConnectRequestInterface cb) {
		callback = cb;
	}

	public static void kmgVpnV2JavaOnError(String msg) {
		UiInterfaceAndroid.ConnectRequestInterface cb = callback;
		if (cb != null) {
			cb.OnError(msg);
		}
	}

	public static void kmgVpnV2JavaOnStatusChange(String status) {
		UiInterfaceAndroid.ConnectRequestInterface cb = callback;
		if (cb != null) {
			cb.OnStatusChange(status);
		}
	}

	/**
	 * Answers "" when the VPN may start: the user has given consent and the service is running.
	 * Without consent it asks the user for it and answers an error text with "permission denied".
	 */
	public static String kmgVpnV2JavaCanConnectAndInit() {
		Context context = kmgContext.GetAppContext();
		if (context == null) {
			return "vpn: no application context";
		}
		Intent consent = VpnService.prepare(context);
		if (consent != null) {
			consent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(consent);
			} catch (Exception e) {
				return "vpn permission denied: cannot ask the user for consent: " + e.getMessage();
			}
			return "vpn permission denied: waiting for the user's consent, connect again after it";
		}
		synchronized (lock) {
			if (instance == null) {
				try {
					context.startService(new Intent(context, LayerVpnSyscallAndroidService.class));
				} catch (Exception e) {
					return "vpn service cannot be started: " + e.getMessage();
				}
				// onCreate runs on the main thread, so waiting there would only block it. The wait
				// is counted in slices rather than read from a clock, so it stays bounded even
				// where the clock is a test's fake one.
				if (Looper.myLooper() != Looper.getMainLooper()) {
					for (long waited = 0; instance == null && waited < startWaitMs; waited += startWaitSliceMs) {
						try {
							lock.wait(startWaitSliceMs);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
			}
			if (instance == null) {
				return "vpn service did not start";
			}
		}
		return "";
	}

	/**
	 * Makes the tun: clientIp/32 as its address, every IPv4 address routed through it.
	 */
	public static LayerVpnSyscall_android__Gen.FdAndError kmgVpnV2JavaEstablishTun(long mtu, String clientIp) {
		LayerVpnSyscall_android__Gen.FdAndError ret = new LayerVpnSyscall_android__Gen.FdAndError();
		ret.Fd = -1;
		synchronized (lock) {
			if (instance == null) {
				ret.Error = "vpn establish tun: the vpn service is not running";
				return ret;
			}
			if (clientIp == null || clientIp.isEmpty()) {
				ret.Error = "vpn establish tun: no client ip";
				return ret;
			}
			try {
				Builder builder = instance.new Builder();
				builder.addAddress(InetAddress.getByName(clientIp), 32);
				// 0.0.0.0/0
				builder.addRoute(InetAddress.getByAddress(new byte[4]), 0);
				builder.setMtu((int) mtu);
				ParcelFileDescriptor pfd = builder.establish();
				if (pfd == null) {
					ret.Error = "vpn establish tun: establish answered null (no vpn permission?)";
					return ret;
				}
				closeTun();
				tun = pfd;
				ret.Fd = pfd.getFd();
				ret.Error = "";
			} catch (Throwable e) {
				ret.Error = "vpn establish tun: " + e;
			}
		}
		return ret;
	}

	/**
	 * Makes a socket of network ("tcp", "tcp4", "tcp6", "udp", ...) that bypasses the tun, bound to
	 * srcIp when one is given, connected to dstIp:port. Its fd is detached for the Go core, which
	 * owns it from then on.
	 */
	public static LayerVpnSyscall_android__Gen.FdAndError kmgVpnV2JavaProtectDialer(String network, byte[] srcIp, byte[] dstIp, long port) {
		LayerVpnSyscall_android__Gen.FdAndError ret = new LayerVpnSyscall_android__Gen.FdAndError();
		ret.Fd = -1;
		LayerVpnSyscallAndroidService service;
		synchronized (lock) {
			service = instance;
		}
		if (service == null) {
			ret.Error = "vpn protect dialer: the vpn service is not running";
			return ret;
		}
		String net = network == null ? "" : network;
		InetSocketAddress dst;
		InetSocketAddress src = null;
		try {
			dst = new InetSocketAddress(InetAddress.getByAddress(dstIp), (int) port);
			if (srcIp != null && srcIp.length > 0) {
				src = new InetSocketAddress(InetAddress.getByAddress(srcIp), 0);
			}
		} catch (Exception e) {
			ret.Error = "vpn protect dialer: bad address: " + e.getMessage();
			return ret;
		}
		try {
			ParcelFileDescriptor pfd;
			if (net.startsWith("tcp")) {
				Socket socket = new Socket();
				try {
					if (!service.protect(socket)) {
						throw new Exception("protect failed");
					}
					if (src != null) {
						socket.bind(src);
					}
					socket.connect(dst, dialTimeoutMs);
					pfd = ParcelFileDescriptor.fromSocket(socket);
				} catch (Throwable e) {
					socket.close();
					throw e;
				}
			} else if (net.startsWith("udp")) {
				DatagramSocket socket = new DatagramSocket(src);
				try {
					if (!service.protect(socket)) {
						throw new Exception("protect failed");
					}
					socket.connect(dst);
					pfd = ParcelFileDescriptor.fromDatagramSocket(socket);
				} catch (Throwable e) {
					socket.close();
					throw e;
				}
			} else {
				ret.Error = "vpn protect dialer: unknown network " + net;
				return ret;
			}
			if (pfd == null) {
				ret.Error = "vpn protect dialer: the socket has no fd";
				return ret;
			}
			// The socket itself is left open: the detached fd is the Go core's to close.
			ret.Fd = pfd.detachFd();
			ret.Error = "";
		} catch (Throwable e) {
			ret.Error = "vpn protect dialer: " + net + " " + dst.getAddress().getHostAddress() + ":" + dst.getPort() + ": " + e;
		}
		return ret;
	}

	/**
	 * Closes the tun and stops the running service.
	 */
	public static void stopVpnService() {
		synchronized (lock) {
			closeTun();
			if (instance != null) {
				instance.stopSelf();
			}
		}
	}

	// Called with lock held.
	private static void closeTun() {
		if (tun != null) {
			try {
				tun.close();
			} catch (Exception e) {
				// Already gone.
			}
			tun = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (lock) {
			instance = this;
			lock.notifyAll();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		synchronized (lock) {
			if (instance == this) {
				instance = null;
				closeTun();
			}
		}
		super.onDestroy();
	}
}
