package app.ui.handler;

import android.annotation.SuppressLint;

import com.evlador.app.R;
import com.evlador.app.ui.NewsDetailActivity;

import app.util.ToastUtil;

import e.h0;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻收藏回调处理
 */
public class NewsCollectCallback implements e.j {
    public final NewsDetailActivity activity;
    public NewsCollectCallback(NewsDetailActivity activity) {
        this.activity = activity;
    }
    @Override
    public void b(e.i call, IOException e) {
    }
    @Override
    public void a(e.i call,final h0 response) {
        if (response.o()) {
            final String result = response.g.s();  //返回的数据
            activity.runOnUiThread(new Runnable() {
                @SuppressLint("UseCompatLoadingForDrawables")
                @Override
                public void run() {
                    JSONObject jsRet;
                    try {
                        jsRet = new JSONObject(result);
                        int resultst = jsRet.getInt("ret");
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
