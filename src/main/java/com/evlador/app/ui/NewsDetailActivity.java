/*
 * Shows one news article whose id comes from the intent. onCreate styles the status bar and header
 * and wires click handlers, then loadNewsDetail posts the id with the stored token and fills the
 * title, source, date, content and favourite icon from the reply on the UI thread. The favourite
 * button posts the id to the favourites endpoint when logged in, handing the reply to
 * NewsCollectCallback, or opens LoginActivity otherwise. The share button opens a bottom dialog
 * whose buttons route back into the same onClick; the two WeChat entries build a webpage share
 * request from newsId, newsTitle and source, so sharing uses whatever the detail reply has stored
 * by then.
 */
package com.evlador.app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlador.app.wxapi.WXApiHolder;
import com.gyf.immersionbar.ImmersionBar;
import app.ui.handler.BaseActivity;
import app.ui.handler.NewsCollectCallback;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.ToastUtil;

import com.evlador.app.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

  public TextView backView;
  public TextView titleView;
  public TextView newsTitleView;
  public TextView authorView;
  public TextView timeView;
  public TextView shareButton;
  public TextView colButton;
  public TextView contentView;
  public RelativeLayout topLayout;
  public Dialog shareDialog;
  /**
   * Read from the "news_id" extra; sent as form field id in both the detail and favourites
   * requests and appended to the shared page address.
   */
  public String newsId;
  /**
   * Starts false and changes only on a detail reply with ret 0; it decides which icon the
   * favourite button shows.
   */
  public boolean collected = false;
  /**
   * These four stay null until a reply with ret 0 arrives; shareToWeChat reads newsTitle and
   * source at the moment of sharing.
   */
  public String newsTitle;
  public String source;
  public String updateDate;
  public String content;

  @Override
  public void onNewIntent(Intent data) {
    super.onNewIntent(data);
    // always ends in a NullPointerException
    throw null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_news_detail);
    // The ImmersionBar settings are collected first and applied together by init().
    ImmersionBar immersionBarHelper = ImmersionBar.with(this);
    immersionBarHelper.statusBarColor(R.color.news_detail_top_bg);
    immersionBarHelper.statusBarDarkFont(true);
    immersionBarHelper.init();
    newsId = getIntent().getStringExtra("news_id");
    titleView = findViewById(R.id.tv_title);
    titleView.setTextColor(getResources().getColor(R.color.white));
    titleView.setText(getString(R.string.news_detail_title));
    backView = findViewById(R.id.tv_back);
    backView.setBackgroundResource(R.mipmap.news_detail_back);
    backView.setOnClickListener(this);
    newsTitleView = findViewById(R.id.tv_news_detail_title);
    authorView = findViewById(R.id.tv_news_detail_author);
    timeView = findViewById(R.id.tv_news_detail_time);
    contentView = findViewById(R.id.tv_news_detail_content);
    WebView contents = findViewById(R.id.wb_news_detail_content);
    colButton = findViewById(R.id.tv_news_detail_col);
    colButton.setOnClickListener(this);
    shareButton = findViewById(R.id.tv_news_detail_share);
    shareButton.setOnClickListener(this);
    topLayout = findViewById(R.id.re_news_detail_top);
    topLayout.setBackgroundColor(getResources().getColor(R.color.news_detail_top_bg));
    // Called last so every view the reply handler writes to has already been looked up.
    loadNewsDetail();
  }

  public void loadNewsDetail() {
    Log.d("data", "newsId---" + newsId);
    OkHttpClient httpClient = new OkHttpClient();
    FormBody.Builder builder = new FormBody.Builder();
    builder.add("id", newsId);
    FormBody requestBody = builder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url("https://shop.sample-store.example/api/cms/detail");
    // The token is read when the request is built, so the value current at that moment is sent in
    // the X-Crane-Token header.
    requestBuilder.header("X-Crane-Token", AppConfig.token);
    requestBuilder.method("POST", requestBody);
    Call activeCall = httpClient.newCall(requestBuilder.build());
    Callback callback = new Callback() {

      @Override
      public void onFailure(Call call, IOException e) {

      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
          // The body is read here on the network thread, since string() performs I/O; only the
          // resulting string is handed to runOnUiThread, where views may be touched.
          String body = response.body().string();
          runOnUiThread(new Runnable() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void run() {
              try {
                JSONObject jsonObject = new JSONObject(body);
                int ret = jsonObject.getInt("ret");
                // On any other ret the fields keep their earlier values. Example: a first load
                // with ret 1 leaves all four null, so no text is set below and the icon shows the
                // not-favourited state.
                if (ret == 0) {
                  JSONObject data = jsonObject.getJSONObject("data");
                  collected = data.getBoolean("collect");
                  Log.d("data", "iscol==" + collected);
                  JSONObject article = data.getJSONObject("article");
                  newsTitle = article.getString("title");
                  source = article.getString("source");
                  updateDate = article.getString("updateDate");
                  content = article.getString("content");
                }
                // TextUtils.isEmpty is true for both null and "", so in either case the view keeps
                // its layout text.
                if (!TextUtils.isEmpty(newsTitle))
                  newsTitleView.setText(newsTitle);
                if (!TextUtils.isEmpty(source))
                  authorView.setText(source);
                if (!TextUtils.isEmpty(updateDate))
                  timeView.setText(updateDate);
                if (!TextUtils.isEmpty(content))
                  contentView.setText(content);

                // setCompoundDrawables draws a drawable at its own bounds, so the bounds are first
                // set to its minimum size; the icon goes on the left side.
                if (!collected) {
                  Drawable uncol_tv_drawable = getResources().getDrawable(R.mipmap.news_uncol);
                  uncol_tv_drawable.setBounds(0, 0, uncol_tv_drawable.getMinimumWidth(), uncol_tv_drawable.getMinimumHeight());
                  colButton.setCompoundDrawables(uncol_tv_drawable, null, null, null);
                } else {
                  Drawable col_tv_drawable = getResources().getDrawable(R.mipmap.news_col);
                  col_tv_drawable.setBounds(0, 0, col_tv_drawable.getMinimumWidth(), col_tv_drawable.getMinimumHeight());
                  colButton.setCompoundDrawables(col_tv_drawable, null, null, null);
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
        }
      }
    };
    activeCall.enqueue(callback);
  }

  /**
   * type 0 sends to a chat and 1 to the timeline; any other value leaves scene unassigned. The
   * timestamp in transaction gives each request its own label.
   */
  public void shareToWeChat(int type) {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = "http://shop.sample-store.example/#/pages/cms/detail?id=" + newsId;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = newsTitle;
    msg.description = source;
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "webpage" + System.currentTimeMillis();
    req.message = msg;
    if (type == 0) {
      req.scene = SendMessageToWX.Req.WXSceneSession;//表示发送给会话
    } else if (type == 1) {
      req.scene = SendMessageToWX.Req.WXSceneTimeline;//表示发送朋友圈
    }
    // With no API instance in WXApiHolder, nothing is sent and the user sees no message.
    IWXAPI iwxapi = WXApiHolder.api;
    if (iwxapi != null)
      iwxapi.sendReq(req);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_back:
        finish();
        break;
      case R.id.tv_news_detail_col:
        // This branch neither changes collected nor swaps the icon; any reaction to the reply is
        // left to NewsCollectCallback, which receives this activity.
        if (AppConfig.isLogin) {
          OkHttpClient httpClient = new OkHttpClient();
          FormBody.Builder builder = new FormBody.Builder();
          builder.add("id", newsId);
          FormBody requestBody = builder.build();
          Request.Builder requestBuilder = new Request.Builder();
          requestBuilder.url("https://shop.sample-store.example/api/cms/favorites");
          requestBuilder.header("X-Crane-Token", AppConfig.token);
          requestBuilder.method("POST", requestBody);
          Call activeCall = httpClient.newCall(requestBuilder.build());
          NewsCollectCallback callback = new NewsCollectCallback(NewsDetailActivity.this);
          activeCall.enqueue(callback);
        } else {
          Intent intent = new Intent(this, LoginActivity.class);
          startActivity(intent);
        }
        break;
      case R.id.tv_news_detail_share:
        // Each tap builds a new dialog and overwrites shareDialog, so the dismiss calls below
        // reach only the most recent one.
        shareDialog = new Dialog(NewsDetailActivity.this, R.style.ActionSheetDialogStyle);
        View view = View.inflate(NewsDetailActivity.this, R.layout.dialog_share, null);
        shareDialog.setContentView(view);
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();  //获取对话框当前的参数值
        // With gravity BOTTOM, y is an offset up from the bottom edge; the width is set to the
        // full display width.
        lp.y = 10; //设置Y轴坐标，根据实际需求及device进行设置
        lp.width = getWindowManager().getDefaultDisplay().getWidth(); //设置宽度
        window.setAttributes(lp);
        TextView shareWeChatButton = view.findViewById(R.id.tv_share_wechat);
        TextView shareWeChatCirCleButton = view.findViewById(R.id.tv_share_circle);
        TextView shareSinaButton = view.findViewById(R.id.tv_share_sina);
        TextView shareQQButton = view.findViewById(R.id.tv_share_qq);
        TextView shareCancelButton = view.findViewById(R.id.tv_share_cancel);
        // The dialog's buttons use this activity as their listener, so their ids are handled by
        // the later cases of this same switch.
        shareWeChatButton.setOnClickListener(this);
        shareWeChatCirCleButton.setOnClickListener(this);
        shareSinaButton.setOnClickListener(this);
        shareQQButton.setOnClickListener(this);
        shareCancelButton.setOnClickListener(this);
        shareDialog.setCancelable(true);
        shareDialog.show();
        break;
      case R.id.tv_share_wechat:
        shareToWeChat(0);
        if (shareDialog != null)
          shareDialog.dismiss();
        break;
      case R.id.tv_share_circle:
        shareToWeChat(1);
        if (shareDialog != null)
          shareDialog.dismiss();
        break;
      case R.id.tv_share_qq:
      // The tv_share_qq and tv_share_sina ids share one branch that only shows a tip and closes
      // the dialog.
      case R.id.tv_share_sina:
        ToastUtil.show(getApplicationContext(), getString(R.string.news_detail_share_tip));
        if (shareDialog != null)
          shareDialog.dismiss();
        break;
      case R.id.tv_share_cancel:
        if (shareDialog != null)
          shareDialog.dismiss();
        break;
    }
  }
}
