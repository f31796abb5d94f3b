/*
 * Offers two actions: the back area closes the screen, and the network-setting text opens the
 * system Wi-Fi picker. Nothing here checks connectivity or returns a result.
 */
package com.evlador.app.ui;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import app.ui.handler.BaseActivity;

import com.evlador.app.R;

public class NoNetWorkActivity extends BaseActivity implements View.OnClickListener {

  public LinearLayout backLayout;
  public TextView settingView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_nonetwork);
    ImmersionBar immersionBarHelper = ImmersionBar.with(this);
    immersionBarHelper.statusBarColor(R.color.home_top_blue);
    immersionBarHelper.statusBarDarkFont(true);
    immersionBarHelper.init();
    backLayout = findViewById(R.id.llBack);
    backLayout.setOnClickListener(this);
    settingView = findViewById(R.id.tvNetSetting);
    settingView.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.llBack:
        finish();
        break;
      case R.id.tvNetSetting:
        // This is an implicit intent, so startActivity throws ActivityNotFoundException if no
        // installed app handles ACTION_PICK_WIFI_NETWORK.
        startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
        break;
    }
  }
}
