/*
 * Hosts the app's bottom navigation. The home and personal tabs swap a fragment into the
 * nav_host_fragment container, and three tabs launch LoadUrlActivity with a fixed page address and
 * title; the personal tab opens LoginActivity instead when AppConfig.isLogin is false. onCreate
 * builds the id list, blocks long-press on the tab views, installs the selection listener and then
 * selects home, which runs the listener once so the home fragment is shown at start. Launched
 * screens are tagged with request codes 1 to 4, but onActivityResult looks only at the result
 * code.
 */
package com.evlador.app.ui;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.evlador.app.R;
import com.evlador.app.fragment.HomeFragment;
import com.evlador.app.fragment.PersonalFragment;

import java.util.ArrayList;
import java.util.List;

import com.evlador.app.util.AppConfig;

public class MainActivity extends AppCompatActivity {

  /**
   * Both fragments are created once with the activity and reused on every tab switch, so replace()
   * shows the same instance again rather than a new one.
   */
  public final HomeFragment homeFragment = new HomeFragment();
  public final PersonalFragment personalFragment = new PersonalFragment();
  public BottomNavigationView navView;
  /**
   * Raw list holding Integer values boxed from R.id constants; its order must match the order of
   * the item views inside the navigation menu.
   */
  public List navIds;

  /**
   * 取消长按提示
   *
   * @param navigation BottomNavigationView控件
   * @param ids        icon的id
   */
  public static void disableLongClick(BottomNavigationView navigation, List ids) {
    // Child 0 of the navigation view is taken as the menu view, with one child per item; the i-th
    // child is paired with the i-th id, so the list must not be longer than the number of items.
    ViewGroup menuView = (ViewGroup) navigation.getChildAt(0);
    for (int i = 0; i < ids.size(); i++) {
      View view = menuView.getChildAt(i);
      View item = view.findViewById((Integer) ids.get(i));
      item.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // Returning true consumes the long click, so the tab's default long-press feedback does
          // not appear.
          return true;
        }
      });
    }
  }

  @SuppressLint("ResourceType")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    QzyApplication.activities.add(this);
    navView = findViewById(R.id.nav_view);
    navIds = new ArrayList();
    navIds.add(R.id.navigation_home);
    navIds.add(R.id.navigation_mall);
    navIds.add(R.id.navigation_bso);
    navIds.add(R.id.navigation_lifting_home);
    navIds.add(R.id.navigation_personal);

    disableLongClick(navView, navIds);

    disableLongClick(navView, navIds);
    navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
      @SuppressLint("ResourceType")
      @Override
      public boolean onNavigationItemSelected(MenuItem menuItem) {
        String title;
        int requestCode;
        String url;

        // Every branch falls through to return true, so the tapped tab is marked selected even
        // when it only opens another screen.
        switch (menuItem.getItemId()) {
          case R.id.navigation_home:
            getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, homeFragment).commit();
            break;
          case R.id.navigation_mall:
            url = "http://shop.sample-store.example/#/pages/shop/index";
            title = getString(R.string.title_mall);
            requestCode = 1;
            openUrl(url, title, requestCode);
            break;
          case R.id.navigation_bso:
            url = "http://shop.sample-store.example/#/pages/info/index";
            title = getString(R.string.title_bso);
            requestCode = 2;
            openUrl(url, title, requestCode);
            break;
          case R.id.navigation_lifting_home:
            url = "http://shop.sample-store.example/#/pages/bulter/index";
            title = getString(R.string.title_lifting_home);
            requestCode = 3;
            openUrl(url, title, requestCode);
            break;
          case R.id.navigation_personal:
            // Logged-out users get LoginActivity with request code 4; if they back out,
            // onActivityResult selects home again, so the personal tab does not stay highlighted
            // over the previous fragment.
            if (AppConfig.isLogin) {
              getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, personalFragment).commit();
            } else {
              Intent intent = new Intent(MainActivity.this, LoginActivity.class);
              startActivityForResult(intent, 4);
            }
            break;
        }
        return true;
      }
    });
    // Placed after the listener is set so the selection reaches it and commits homeFragment into
    // the container.
    navView.setSelectedItemId(R.id.navigation_home);

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("data", "resultCode---" + requestCode);
    // A screen closed without setResult reports RESULT_CANCELED. Example: the mall tab opens
    // LoadUrlActivity with code 1, the user presses back, and home is selected and shown again.
    if (resultCode == RESULT_CANCELED)
      navView.setSelectedItemId(R.id.navigation_home);
  }

  /**
   * The address and title travel as the "load_url" and "load_title" extras, the keys the receiving
   * screen has to read.
   */
  public void openUrl(String url, String title, int requestCode) {
    Intent intent = new Intent(MainActivity.this, LoadUrlActivity.class);
    intent.putExtra("load_url", url);
    intent.putExtra("load_title", title);
    startActivityForResult(intent, requestCode);
  }

}
