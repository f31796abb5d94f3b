/*
 * Shows the personal center. onCreateView binds eleven rows to this fragment's click handler, and
 * onClick sends each row to the account screen, to a web page in LoadUrlActivity titled from a
 * string resource, or to the phone dialer. Each time the fragment resumes it posts a
 * token-authorized member request. The callback parses the reply on the UI thread, stores the user
 * id, nickname and avatar address in fields, and shows the name and a circle-cropped avatar.
 * Because those fields outlive each request, a failed or partial reply still shows the last values
 * received.
 */
package com.evlador.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.evlador.app.R;
import com.evlador.app.ui.AccountActivity;
import com.evlador.app.ui.LoadUrlActivity;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.ToastUtil;

import com.gyf.immersionbar.ImmersionBar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves all eleven rows and dispatches on the view id in onClick.
 */
public class PersonalFragment extends Fragment implements View.OnClickListener{

    public View rootView;

    public RelativeLayout accountLayout;
    public RelativeLayout mallLayout;
    public RelativeLayout bsoLayout;
    public RelativeLayout collectionLayout;
    public RelativeLayout orderLayout;
    public RelativeLayout aboutUsLayout;
    public RelativeLayout feedbackLayout;
    public RelativeLayout complaintLayout;
    public RelativeLayout serviceCallLayout;
    public RelativeLayout privacyLayout;
    public RelativeLayout serviceLayout;

    public TextView nameText;
    public ImageView avatarView;

    /**
     * Last member values received. They persist across loads and are overwritten only by a reply
     * with ret 0, so a later failed reply leaves them in place.
     */
    public String userId;
    public String nickName;
    public String avatarUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_personal,container,false);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.white);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();

        avatarView = rootView.findViewById(R.id.img_head);
        nameText = rootView.findViewById(R.id.tv_personal_name);

        // Every row shares this fragment as its listener; a row with no matching case in onClick
        // does nothing when tapped.
        accountLayout = rootView.findViewById(R.id.re_account);
        accountLayout.setOnClickListener(this);
        mallLayout = rootView.findViewById(R.id.re_mall);
        mallLayout.setOnClickListener(this);
        bsoLayout = rootView.findViewById(R.id.re_bso);
        bsoLayout.setOnClickListener(this);
        collectionLayout = rootView.findViewById(R.id.re_col);
        collectionLayout.setOnClickListener(this);
        orderLayout = rootView.findViewById(R.id.re_order);
        orderLayout.setOnClickListener(this);
        aboutUsLayout = rootView.findViewById(R.id.re_about_us);
        aboutUsLayout.setOnClickListener(this);
        feedbackLayout = rootView.findViewById(R.id.re_feedback);
        feedbackLayout.setOnClickListener(this);
        complaintLayout = rootView.findViewById(R.id.re_ts);
        complaintLayout.setOnClickListener(this);
        serviceCallLayout = rootView.findViewById(R.id.re_kf);
        serviceCallLayout.setOnClickListener(this);
        serviceLayout = rootView.findViewById(R.id.re_service);
        serviceLayout.setOnClickListener(this);
        privacyLayout = rootView.findViewById(R.id.re_privacy);
        privacyLayout.setOnClickListener(this);

        return rootView;
    }

    /**
     * The same launch as on the mall home screen: url and title travel as the load_url and
     * load_title extras of LoadUrlActivity.
     */
    public void openUrl(String url,String title){
        Intent intent = new Intent(getActivity(), LoadUrlActivity.class);
        intent.putExtra("load_url", url);
        intent.putExtra("load_title", title);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Web rows set url and cname, then open them. The account row starts AccountActivity
        // directly, and both phone rows dial the same number.
        String url = "";
        String cname = "";
        switch (view.getId()){
            case R.id.re_account:
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                startActivity(intent);
                break;
            case R.id.re_mall:
                url = "https://shop.mall.example/#/pages/shop/center/index";
                cname = getString(R.string.personal_mall);
                openUrl(url,cname);
                break;
            case R.id.re_bso:
                url = "https://shop.mall.example/#/pages/info/mine/index";
                cname = getString(R.string.personal_bso);
                openUrl(url,cname);
                break;
            case R.id.re_col:
                url = "https://shop.mall.example/#/pages/cms/index?id=0";
                cname = getString(R.string.personal_collection);
                openUrl(url,cname);
                break;
            case R.id.re_order:
                url = "https://shop.mall.example/#/pages/bulter/order/order-list?isBack=undefined";
                cname = getString(R.string.personal_order);
                openUrl(url,cname);
                break;
            case R.id.re_about_us:
                url = "https://shop.mall.example/#/pages/mine/aboutus/index";
                cname = getString(R.string.personal_about_us);
                openUrl(url,cname);
                break;
            case R.id.re_feedback:
                url = "https://shop.mall.example/#/pages/mine/feedback/index";
                cname = getString(R.string.personal_feedback);
                openUrl(url,cname);
                break;
            case R.id.re_ts:
                dial("01234567890");
                break;
            case R.id.re_kf:
                dial("01234567890");
                break;
            case R.id.re_service:
                url = "https://shop.mall.example/#/pages/agreement/argee";
                cname = getString(R.string.register_ser_agree);
                openUrl(url,cname);
                break;
            case R.id.re_privacy:
                url = "https://shop.mall.example/#/pages/agreement/law";
                cname = getString(R.string.register_pri_agree);
                openUrl(url,cname);
                break;
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call, so no call
     * permission is needed. If no app handles the intent, startActivity throws and the user sees
     * the call_tip toast instead.
     */
    public void dial(String tel) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+tel));
            startActivity(intent);
        }catch (Exception e){
            ToastUtil.show(getActivity(),getString(R.string.call_tip));
        }
    }

    @Override
    public void onResume(){
        // Reloading on every resume refreshes the name and avatar after returning from other
        // screens such as AccountActivity. The isAdded check skips the load when the fragment has
        // no activity.
        super.onResume();
        try {
            if (isAdded()) {
                loadUserInfo();
            }
        }catch (Exception e){

        }
    }

    /**
     * Posts an empty form to the member endpoint and returns at once; the results are applied on
     * the UI thread in the callback. A network failure or a non-2xx reply changes nothing on
     * screen.
     */
    public void loadUserInfo(){
        OkHttpClient okHttpClient = new OkHttpClient();
        List<String> params = new ArrayList<>();
        List<String> values = new ArrayList<>();

        FormBody requestBody = new FormBody.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://shop.mall.example/api/center/member");
        requestBuilder.method("POST", requestBody);
        // the member info request is authorized by the login token
        requestBuilder.addHeader("X-Crane-Token", AppConfig.token);
        okHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    // The body is read on the callback thread, then the host activity is captured;
                    // when the fragment has no host, the update is dropped.
                    final String body = response.body().string();
                    final FragmentActivity host = getActivity();
                    if (host == null) {
                        return;
                    }
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                int ret = jsonObject.getInt("ret");
                                // msg stays null when the reply has no msg key, so an error reply
                                // without one passes null to the toast.
                                String msg = null;
                                if (jsonObject.has("msg")){
                                    msg = jsonObject.getString("msg");
                                }
                                // Only ret 0 updates the fields. userId and userNick are required
                                // and throw JSONException if absent. avatar is optional, and when
                                // it is missing, any address from an earlier load is kept.
                                if (ret == 0){
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    userId = data.getString("userId");
                                    nickName = data.getString("userNick");
                                    if (data.has("avatar")){
                                        avatarUrl = data.getString("avatar");
                                    }
                                }else {
                                    ToastUtil.show(getActivity(),msg);
                                }

                                // The display step runs for success and error replies alike, using
                                // whatever the fields hold; an empty nickname leaves the current
                                // text untouched.
                                if (!TextUtils.isEmpty(nickName)){
                                    nameText.setText(nickName);
                                }
                                // A non-empty address is loaded into the avatar view with a
                                // circular crop; otherwise the placeholder icon is set as the
                                // view's background.
                                if (!TextUtils.isEmpty(avatarUrl)){
                                    FragmentActivity activity = getActivity();
                                    Glide.with(activity)
                                            .load(avatarUrl)
                                            .apply(new RequestOptions().transform(new CircleCrop()))
                                            .into(avatarView);
                                }else {
                                    avatarView.setBackgroundResource(
                                            R.mipmap.user_icon
                                    );
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

    }
}
