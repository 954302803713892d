/*
 * Builds the account screen as a list of tappable rows. onCreate sends the user to the launcher if
 * the app is not initialized. Otherwise it inflates the layout and finds the RecyclerView. Each
 * onResume rebuilds the rows through initAccountOperate and installs a new AccountTableAdapter, so
 * values read from ApplicationInit reflect whatever other pages saved in the meantime. Every row
 * is built with a Runnable that opens the matching page or store listing.
 */
package com.talleren.fastlemon.android_free;

import Rpc.Rpc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.kmgAndroid.kmgActivity;
import com.talleren.fastlemon.android_free.Adapter.AccountTableAdapter;
import com.talleren.fastlemon.android_free.Config.ApplicationInit;
import com.talleren.fastlemon.android_free.Config.Config;
import com.talleren.fastlemon.android_free.Model.AccountOperate;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends Activity
{
    private final static String Tag = "AccountPage";
	/**
	 * Outer list holds groups and inner lists hold rows; initAccountOperate fills it with a single
	 * group.
	 */
	private List<List<AccountOperate>> dataList;
    private RecyclerView recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		// Returning before setContentView skips all view setup for an uninitialized app.
		if(kmgActivity.JumpToLancherActivityIfNotInit(this) == true)
		{
			return;
		}

        setContentView(R.layout.activity_more);
        recyclerView = (RecyclerView) findViewById(R.id.listView);

        ((TextView)findViewById(R.id.navigation_title)).setText("Account");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebuilding on every resume picks up user info that was changed elsewhere, such as the
        // feedback flag refreshed by PageFeedback.
        initAccountOperate();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // A new adapter replaces the previous one instead of updating it in place.
        AccountTableAdapter adapter = new AccountTableAdapter(this, dataList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

    }

    public void initAccountOperate(){
        dataList = new ArrayList<List<AccountOperate>>();

        List<AccountOperate> data0 = new ArrayList<AccountOperate>();
        // Supplies HasReadFeedback for the Feedback row; it is read once per rebuild.
        Rpc.FrontUserInfo info = ApplicationInit.GetFrontUserInfo();
        AccountOperate getPro = new AccountOperate("Get FastLemon Pro",R.drawable.icon_free,false, false,
                new Runnable(){
                    public void run()
                    {

                                // Opens the store app's scheme first, falls back to the web
                                // listing, and shows a message only when neither can be handled.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + "com.talleren.fastlemon.android_fastlemonv1"));

                                // resolveActivity returns null when no installed app handles the
                                // intent, and checking it first keeps startActivity from throwing
                                // ActivityNotFoundException.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    //Google Play Store客户端不存在
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "com.talleren.fastlemon.android_fastlemonv1"));
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        //通过浏览器打开Google Play
                                        startActivity(intent);
                                    } else {
                                        //手机中没有Google Play或浏览器
                                        SVProgressHUD.showInfoWithStatus(MoreActivity.this, "Sorry, you don't have Google Play.");
                                    }
                                }

                    }
                }
        );
        AccountOperate feedback = new AccountOperate("Feedback", R.drawable.icon_feedback, false,
                !info.HasReadFeedback,
                new Runnable(){
                    public void run()
                    {
                        Intent intent = new Intent(MoreActivity.this, PageFeedback.class);
                        startActivity(intent); // 启动Activity
                    }
                });

        AccountOperate about = new AccountOperate("About", R.drawable.icon_about, false, false,
                new Runnable(){
                    public void run()
                    {
                        Intent intent = new Intent(MoreActivity.this, AboutActivity.class);
                        startActivity(intent); // 启动Activity
                    }
                });
        // The version code is formatted with %s, so a code of 12 is shown as "Ver 12".
        about.SetVersionText(String.format("Ver %s", Config.GetVersionCode())); //设置版本

        AccountOperate SupportUs = new AccountOperate("Rate Us", R.drawable.icon_support, false, false,
                new Runnable(){
                    public void run()
                    {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Uses this app's own package name, so the rating page matches
                                // whichever build is installed.
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));

                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    //Google Play Store客户端不存在
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        //通过浏览器打开Google Play
                                        startActivity(intent);
                                    } else {
                                        //手机中没有Google Play或浏览器
                                        SVProgressHUD.showInfoWithStatus(MoreActivity.this, "Sorry, you don't have Google Play.");
                                    }
                                }

                        }
                    });
	    // The order of these additions is the row order handed to the adapter: Feedback, About,
	    // Rate Us.
	    data0.add(feedback);
	    data0.add(about);
        data0.add(SupportUs);

        dataList.add(data0);
    }

    //页首：返回Button事件响应
    public void Back(View view)
    {
        // Finishing returns to the previous activity in the back stack.
        finish();
    }

}
