/*
 * Runs the launch screen. onCreate starts session tracking. onResume sets Config.scale and then
 * runs reloadInitData on a background thread, jumping to MainActivity and finishing on the main
 * thread once it returns. reloadInitData retries until native init, the API address, RPC client
 * setup and, if no user is saved, auto-registration all succeed. Each failure shows an alert and
 * uploads an error log before the next attempt. Other pages call JumpToSplashPage to run this
 * sequence again.
 */
package com.talleren.fastlemon.android_free;

import Rpc.Rpc;

import weldaNor.SnailAarMain.SnailAar.kmgRpcGoAndJava__Gen;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;

import com.appsflyer.AppsFlyerLib;
import com.kmgAndroid.kmgActivity;
import com.kmgAndroid.kmgAlert;
import com.kmgAndroid.kmgString;
import com.kmgAndroid.kmgThread;
import com.talleren.fastlemon.android_free.Config.ApplicationInit;
import com.talleren.fastlemon.android_free.Config.Config;

public class PageSplash extends Activity
{
	/**
	 * Lock held by checkPermission while it checks and records the permission state.
	 */
	private static final Object locker = new Object();
	private final int REQUEST_CODE_ASK_PERMISSIONS = 9527;

	/**
	 * Set to true by checkPermission when READ_PHONE_STATE is already granted.
	 */
	private boolean PermissionOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		kmgActivity.InitActivityRun();
		setContentView(R.layout.activity_splash);

		AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.getInstance().reportTrackSession(getApplicationContext());
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Display mDisplay = getWindowManager().getDefaultDisplay();
		Point p = new Point();
		mDisplay.getSize(p);
		int width = p.x;
		// Width is measured against a 360-pixel baseline, so 1080 px gives 3.0 and 720 px gives
		// 2.0.
		Config.scale = (float) width / 360;

		kmgThread.RunOnAsyncThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					// Returns only after initialization succeeds, so the jump to MainActivity
					// never happens on a failed setup.
					reloadInitData();

					kmgThread.RunOnMainThread(
						new Runnable()
						{
							@Override
							public void run()
							{
								kmgActivity.JumpToByClass(PageSplash.this, MainActivity.class);
								PageSplash.this.finish();
							}
						}
					);

				}
			}
		);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}


	private void reloadInitData()
	{

		FastLemonApplication.CacheInit();


		// The loop ends only through the break below. Any exception leads to an alert and another
		// full attempt.
		while (true)
		{
			try
			{
				kmgRpcGoAndJava__Gen.HvidnsEnsureInit();

				//初始化
				boolean success = kmgRpcGoAndJava__Gen.EnsureInitForJava();
				if (success == false)
				{
					throw new Exception("[EnsureInitForJava] fail");
				}

				String apiAddr = Config.GetApiServer();
				if (kmgString.IsEmpty(apiAddr) == true)
				{
					throw new Exception("apiAddr==\"\"");
				}

				// Builds the HTTPS endpoint by appending "/ClientApi" to the configured host.
				String url = "https://" + apiAddr + "/ClientApi";
				Rpc.ConfigDefaultClient(url, "YOUR_RPC_CLIENT_KEY");


				Rpc.FrontUserInfo info = ApplicationInit.GetFrontUserInfo();
				// Registration runs only when no user info is saved. If it throws, control passes
				// to the catch block and the whole sequence is retried.
				if (info == null)
				{
					tryAutoRegister();


				}

				break;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Shown from the background thread; the next attempt starts after this call
				// returns.
				kmgAlert.AlertOkSync("Connection lost, Please check the network and retry.\n\nError Code: (code=kqkeqe7crq) " + e.getMessage(), "confirm", this);
				try
				{
					// The log upload has its own catch, so a failure here is only printed and
					// cannot end the retry loop.
					Rpc.GetDefaultClient().UploadErrorLog(ApplicationInit.GetClientRequestContext(),
						"Splash页面" + e.getMessage(), "Android Version:" + Build.VERSION.RELEASE + "  SDK Vsersion:" + Build.VERSION.SDK_INT,
						"厂商: " + Build.BRAND + "  型号:" + Build.MODEL);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	//自动注册
	private Rpc.FrontUserInfo tryAutoRegister() throws Exception
	{
		//如果用户未注册，则自动注册一个用户
		String DeviceId = ApplicationInit.GetDeviceId();
		// A null reply is turned into an exception so the caller's retry loop treats it as a
		// failure.
		Rpc.FrontUserInfo info = Rpc.GetDefaultClient().AutoRegisterV8(ApplicationInit.GetClientRequestContext(), DeviceId);
		if (info == null)
		{
			throw new Exception("info == null");
		}

		//保存FrontUserInfo
		ApplicationInit.SaveFrontUserInfo(info);
		// Once saved, later GetFrontUserInfo calls return this object, so later launches skip
		// registration.
		return info;
	}


	public static void JumpToSplashPage(Activity fromPage)
	{
		// Finishing the caller keeps Back from returning to the page that asked for a restart.
		kmgActivity.JumpToByClass(fromPage, PageSplash.class);
		fromPage.finish();
	}


	private void checkPermission()
	{
		synchronized (locker)
		{
			// Permission Check
			int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(PageSplash.this,
				Manifest.permission.READ_PHONE_STATE);

			if (hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED)
			{
				PermissionOk = true;
			}
			else
			{
				// The permission dialog is posted to the main thread, because checkPermission may
				// run on another thread.
				kmgThread.RunOnMainThread(
					new Runnable()
					{
						@Override
						public void run()
						{
							ActivityCompat.requestPermissions(PageSplash.this,
								new String[]{Manifest.permission.READ_PHONE_STATE},
								REQUEST_CODE_ASK_PERMISSIONS);
						}
					}
				);

			}
		}
	}
}
