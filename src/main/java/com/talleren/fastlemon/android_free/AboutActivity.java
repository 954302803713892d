/*
 * Shows the About screen with the app's display name and version code, unless the
 * launcher-redirect check fires first; Back closes the screen.
 */
package com.talleren.fastlemon.android_free;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kmgAndroid.kmgActivity;
import com.talleren.fastlemon.android_free.Config.Config;

public class AboutActivity extends Activity {
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout and texts are set only when this check returns false.
    if(!kmgActivity.JumpToLancherActivityIfNotInit(this)) {
      setContentView(R.layout.activity_about);
      ((TextView) findViewById(R.id.version))
              .setText(String.format("%s Ver %s", getResources().getString(R.string.display_name), Config.GetVersionCode()));
      ((TextView)findViewById(R.id.navigation_title)).setText("About");
    }
  }
  
  public void Back(View view) {
    finish();
  }
}
