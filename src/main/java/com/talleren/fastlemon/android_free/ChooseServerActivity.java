/*
 * Shows the available servers as a list of countries and lets the user pick one. The name list is
 * fetched as a JSON string array through the generated Go bridge on a background thread, turned
 * into CountryCluster rows, and the RecyclerView is set up back on the main thread. Picking a row
 * stores the name through the bridge, sets RESULT_OK and closes the screen.
 */
package com.talleren.fastlemon.android_free;

import weldaNor.SnailAarMain.SnailAar.kmgRpcGoAndJava__Gen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.kmgAndroid.kmgJson;
import com.kmgAndroid.kmgString;
import com.kmgAndroid.kmgThread;
import com.talleren.fastlemon.android_free.Adapter.ServerListAdapter;
import com.talleren.fastlemon.android_free.Model.CountryCluster;
import com.talleren.fastlemon.android_free.Model.CountryName;

import java.util.ArrayList;
import java.util.List;

public class ChooseServerActivity extends Activity {

    private RecyclerView recyclerView;
    private List<CountryCluster> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_server);
        // The view is only initialized after the list loads; if the fetch throws or parses to
        // null, the title and list are never set up.
        refreshServerList();
    }

    private void initView() {
        ((TextView)findViewById(R.id.navigation_title)).setText("Choose Location");
        recyclerView = (RecyclerView) findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ServerListAdapter adapter = new ServerListAdapter(this, dataList);
        recyclerView.setAdapter(adapter);
    }

    private void refreshServerList(){
        // Starts empty so dataList is not null while the fetch runs; initServerListData replaces
        // it.
        dataList = new ArrayList<CountryCluster>();
        kmgThread.RunOnAsyncThread(new Runnable(){

            @Override
            public void run() {
                try{
                    String string = kmgRpcGoAndJava__Gen.ChooseServerGetNameListForJava();
                    String[] strings = kmgJson.UnmarshalFromString(string, String[].class);
                    if(strings != null) {
                        initServerListData(strings);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }});
    }

    private void initServerListData(String[] serverNames) {
        dataList = new ArrayList<CountryCluster>();
        for (final String s : serverNames) {
            CountryName c = CountryName.GetByName(s);
          // Each row's selected flag compares its name with the currently chosen name, read from
          // the bridge once per row; the row's Runnable captures s so it stores that row's own
          // name.
          dataList.add(new CountryCluster(
                  c.CountryCode(),
                  getResources().getDrawable(c.countryIcon()),
                  kmgString.IsEqual(s, kmgRpcGoAndJava__Gen.ChooseServerGetNameForJava()),
                  new Runnable() {
              @Override
              public void run() {
                kmgRpcGoAndJava__Gen.ChooseServerSetNameForJava(s);
                ChooseServerActivity.this.setResult(Activity.RESULT_OK);
                ChooseServerActivity.this.finish();
              }
            }));
        }
        // Called on the worker thread that built the list; the views are set on the main thread.
        kmgThread.RunOnMainThread(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        });
    }
    
    public void Back(View view) {
        finish();
    }
}
