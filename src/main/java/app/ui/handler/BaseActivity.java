/*
 * Base activity that adds each created instance to the application's shared activities list and
 * gives it a white status bar with dark icons.
 */
package app.ui.handler;

import android.app.Activity;
import android.os.Bundle;

import com.evlador.app.R;
import com.evlador.app.ui.QzyApplication;
import com.gyf.immersionbar.ImmersionBar;

/**
 * activity的基类，主要在oncreate中将页面添加进入申明公共变量
 **/
public class BaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QzyApplication.activities.add(this);
        // 设置状态栏样式
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarColor(R.color.white);
        bar.statusBarDarkFont(true);
        bar.init();
    }

}
