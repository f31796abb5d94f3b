/*
 * Handles the reply to a collect or uncollect toggle on NewsDetailActivity. The body is read off
 * the UI thread. On the UI thread, the toast is chosen from the activity's collected flag, and the
 * news detail is reloaded when ret is 0.
 */
package app.ui.handler;

import android.annotation.SuppressLint;

import com.evlador.app.R;
import com.evlador.app.ui.NewsDetailActivity;

import com.evlador.app.util.ToastUtil;

import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻收藏回调处理
 */
public class NewsCollectCallback implements okhttp3.Callback {
    public final NewsDetailActivity activity;
    public NewsCollectCallback(NewsDetailActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
    }
    @Override
    public void onResponse(okhttp3.Call call, final Response response) throws IOException {
        if (response.isSuccessful()) {
            final String result = response.body().string();  //返回的数据
            activity.runOnUiThread(new Runnable() {
                @SuppressLint("UseCompatLoadingForDrawables")
                @Override
                public void run() {
                    JSONObject jsRet;
                    try {
                        jsRet = new JSONObject(result);
                        int resultst = jsRet.getInt("ret");
                        // The message depends on collected as it stood before the reload: false
                        // shows the collect-success text and true shows the cancel text. The toast
                        // appears even when ret is nonzero, because only the reload checks ret.
                        if (!activity.collected) {
                            ToastUtil.show(activity, activity.getString(R.string.news_detail_col_success));
                        } else {
                            ToastUtil.show(activity, activity.getString(R.string.news_detail_col_cancel));
                        }
                        if (resultst == 0) {
                            activity.loadNewsDetail();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
