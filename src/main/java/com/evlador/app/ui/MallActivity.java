/*
 * Shows a shop section with its own bottom navigation that swaps a home fragment and a type
 * fragment in the nav_mall_fragment container. onCreate hides the action bar, installs the
 * listener, then selects mall_home so the home fragment appears on start. onActivityResult
 * reselects a navigation item whenever a launched screen reports RESULT_CANCELED.
 */
package com.evlador.app.ui;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evlador.app.R;
import com.evlador.app.fragment.MallHomeFragment;
import com.evlador.app.fragment.MallTypeFragment;

import java.util.Objects;

public class MallActivity extends AppCompatActivity {

  public final MallHomeFragment homeFragment = new MallHomeFragment();
  public final MallTypeFragment typeFragment = new MallTypeFragment();
  public BottomNavigationView navView;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("data", "resultCode---" + requestCode);
    if (resultCode == RESULT_CANCELED)
      navView.setSelectedItemId(R.id.navigation_home);
  }

  @SuppressLint("ResourceType")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_mall);
    // requireNonNull throws at once if the theme supplies no action bar, instead of failing on the
    // hide() call.
    Objects.requireNonNull(getSupportActionBar()).hide();
    QzyApplication.activities.add(this);
    navView = findViewById(R.id.nav_mall_view);
    navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
      @SuppressLint("ResourceType")
      @Override
      public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Item ids other than the two handled run no transaction, yet true is still returned and
        // the item is shown as selected.
        switch (menuItem.getItemId()) {
          case R.id.mall_home:
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nav_mall_fragment, homeFragment).commit();
            break;
          case R.id.mall_type:
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nav_mall_fragment, typeFragment).commit();
            break;
        }
        return true;
      }
    });
    // Must follow setOnNavigationItemSelectedListener; selecting before it would commit no
    // fragment into the container.
    navView.setSelectedItemId(R.id.mall_home);

  }
}
