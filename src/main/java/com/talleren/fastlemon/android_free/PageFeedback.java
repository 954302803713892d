/*
 * Runs the feedback screen. A WebView shows the page at Config.GetFeedbackPageUrl(), and users can
 * send text or an image through the Rpc client. A text message goes from the send button to a
 * background RPC, and the main thread then clears the input and reloads the WebView. An image goes
 * through SendPicture (a permission check, then a gallery pick) and onActivityResult. There
 * getPath turns the picked URI into a file, which is uploaded, and the returned URL is sent by
 * RPC. The webView field is set in onResume, reloaded by the callbacks and torn down in onDestroy.
 */
package com.talleren.fastlemon.android_free;

import Rpc.Rpc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.kmgAndroid.kmgActivity;
import com.kmgAndroid.kmgHttpFileUpload;
import com.kmgAndroid.kmgSoftKeyboard;
import com.kmgAndroid.kmgThread;
import com.talleren.fastlemon.android_free.Config.ApplicationInit;
import com.talleren.fastlemon.android_free.Config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class PageFeedback extends Activity
{
	private static final String TAG = "Feedback";

	/**
	 * Matched in onActivityResult to recognise the gallery-pick result.
	 */
	private static int REQUEST_PICK_IMAGE = 9876;

	/**
	 * Null until onResume runs and again after onDestroy, which is why the callbacks check it
	 * before reloading.
	 */
	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(kmgActivity.JumpToLancherActivityIfNotInit(this) == true)
		{
			return;
		}

		setContentView(R.layout.activity_feedback);

		initView();


	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Loading again on every resume re-fetches the feedback page each time the screen returns.
		webView = (WebView)findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.loadUrl(Config.GetFeedbackPageUrl());

		//异步刷新用户信息
		kmgThread.RunOnAsyncThread(
			new Runnable()
			{
				public void run()
				{
					try
					{
						// Saves only a non-null reply, so a failed or empty fetch keeps the cached
						// user info; exceptions are just logged.
						Rpc.FrontUserInfo info = Rpc.GetDefaultClient().GetFrontUserInfoV8(ApplicationInit.GetClientRequestContext());
						if (info != null)
						{
							ApplicationInit.SaveFrontUserInfo(info);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		);

		kmgSoftKeyboard.ClickHideKeyBoard(this, webView);

	}


	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private void initView()
	{
		((TextView)findViewById(R.id.navigation_title)).setText("Feedback");




		findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Only an exactly empty string is rejected, so input made only of spaces is still
				// sent.
				String message = ((EditText)findViewById(R.id.input_message)).getText().toString();
				if (message.isEmpty() == true)
				{
					SVProgressHUD.showInfoWithStatus(PageFeedback.this, "Please input some content.");
					return;
				}

				kmgThread.RunOnAsyncThread(
					new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// Id and Sk from the request context go with the message to
								// identify the sender.
								Rpc.ClientRequestContext requestContext = ApplicationInit.GetClientRequestContext();
								Rpc.GetDefaultClient().FrontFeedbackAddFromUser(requestContext.Id, requestContext.Sk, message, "Android");
								// Views may only be touched on the main thread, so the success UI
								// is posted there.
								kmgThread.RunOnMainThread(
									new Runnable()
									{
										@Override
										public void run()
										{
											SVProgressHUD.showSuccessWithStatus(PageFeedback.this, "Send success.");
											((EditText)findViewById(R.id.input_message)).setText("");
											initView();
											if (webView != null)
											{
												webView.reload();
											}
											kmgSoftKeyboard.hideKeyboard(PageFeedback.this);
										}
									}
								);
							}
							catch (Exception e)
							{
								e.printStackTrace();

								// Copied into a final local so the main-thread Runnable can show
								// it.
								final String msg = e.toString();

								kmgThread.RunOnMainThread(
									new Runnable()
									{
										@Override
										public void run()
										{
											SVProgressHUD.showErrorWithStatus(PageFeedback.this, msg);
											kmgSoftKeyboard.hideKeyboard(PageFeedback.this);

										}
									}
								);
							}
						}
					}
				);
			}
		});


	}

	@Override
	protected void onDestroy()
	{
		// Clears the WebView, detaches it from its parent and destroys it to release its
		// resources. Nulling the field makes late callbacks skip reload.
		if(webView != null)
		{
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}

	public void SendPicture(View view)
	{

		// Without the permission, this asks for it with code 123, and onRequestPermissionsResult
		// then opens the gallery without another tap.
		if (ContextCompat.checkSelfPermission(PageFeedback.this,
			Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{

			ActivityCompat.requestPermissions(PageFeedback.this,
				new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
				123);
		}
		else
		{

			Intent getAlbum = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(getAlbum, REQUEST_PICK_IMAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults)
	{
		switch (requestCode)
		{
			case 123:
			{

				// An empty grantResults array, which Android delivers when the request is
				// interrupted, is treated like a denial.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Intent getAlbum = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(getAlbum, REQUEST_PICK_IMAGE);
				}
				else
				{

					SVProgressHUD.showErrorWithStatus(this, "Can not send without the Permission.");

				}
				return;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled picks and other request codes are ignored.
		if (resultCode == RESULT_OK && requestCode == REQUEST_PICK_IMAGE)
		{
			Uri uri = data.getData();
			// A null path means neither the MediaStore column nor the content copy produced a
			// file.
			String path = getPath(uri);
			if (path == null)
			{
				SVProgressHUD.showErrorWithStatus(this, "Can not read the image.");
				return;
			}
			final File imageFile = new File(path);

			kmgThread.RunOnAsyncThread(
				new Runnable()
				{
					public void run()
					{
						// Runs off the main thread. A missing "url" key or an unparsable reply
						// throws inside the try block and is shown as an error.
						String jsonObj = kmgHttpFileUpload.uploadFile(imageFile, Config.GetImageUploadUrl());

						try
						{
							JSONObject jsonObject = new JSONObject(jsonObj);
							String url = jsonObject.get("url").toString();
							Rpc.ClientRequestContext requestContext = ApplicationInit.GetClientRequestContext();
							Rpc.GetDefaultClient().AppImageFeedBackFromUserV2(requestContext.Id, requestContext.Sk, url, "Android", Config.GetVersionCode());

							kmgThread.RunOnMainThread(
									new Runnable()
									{
										@Override
										public void run()
										{
											SVProgressHUD.showSuccessWithStatus(PageFeedback.this, "Send Success");
											initView();
											if (webView != null)
											{
												webView.reload();
											}
										}
									}
							);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							final String msg = e.toString();
							kmgThread.RunOnMainThread(
									new Runnable()
									{
										@Override
										public void run()
										{
											SVProgressHUD.showErrorWithStatus(PageFeedback.this, msg);
										}
									}
							);
						}
					}
				}
			);
		}
	}

	public String getPath(Uri uri)
	{
		String[] projection = {MediaStore.Images.Media.DATA};
		// Queries the MediaStore DATA column for the picked URI through the activity-managed
		// cursor API.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		startManagingCursor(cursor);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		if (path == null)
		{
			// No file stands behind the address (as in a cloud gallery): send a copy of its content.
			File copy = new File(getCacheDir(), "feedback_image");
			// Streams the content into a fixed cache file, so each copy overwrites the previous
			// one. If anything fails, path stays null and the caller shows "Can not read the
			// image."
			try (InputStream in = getContentResolver().openInputStream(uri);
				 OutputStream out = new FileOutputStream(copy))
			{
				byte[] buffer = new byte[8192];
				// read returns -1 at end of stream. A 20000-byte image is copied as writes of
				// 8192, 8192 and 3616 bytes.
				for (int n; (n = in.read(buffer)) != -1; )
				{
					out.write(buffer, 0, n);
				}
				path = copy.getPath();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return path;
	}

	//页首：返回Button事件响应
	public void Back(View view)
	{
		finish();
	}
}
