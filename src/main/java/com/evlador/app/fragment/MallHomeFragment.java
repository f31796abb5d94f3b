/*
 * Builds the mall home screen. It inflates the layout, styles the status bar, and wires up the
 * search box, pull-to-refresh and two "more" labels. It then posts one request whose JSON reply
 * fills a banner and two three-column product grids. The callback reads the body on OkHttp's
 * thread and hands the string to the UI thread, where the shared lists banners, newestGoods and
 * recommendGoods are cleared, refilled and attached to fresh adapters. Banner entries are
 * KeyValueItem objects holding a link and an image, so the banner's image loader and its click
 * handler both read them back by position.
 */
package com.evlador.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.evlador.app.R;
import app.home.adapter.NewestLiftAdapter;
import app.listener.MallEmptyClickListener;
import app.listener.MallGoodsClickListener;
import app.listener.MallRefreshListener;
import app.listener.MallSearchClickListener;
import app.model.KeyValueItem;
import app.model.NewestLiftItem;
import com.evlador.app.transform.RoundedCornerTransform;
import com.evlador.app.ui.LoadUrlActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the banner's click callback and as the click listener for the two "more" labels, so
 * onCreateView and startBanner register this instance directly.
 */
public class MallHomeFragment extends Fragment implements
        OnBannerListener,
        View.OnClickListener {


    public View rootView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public Banner banner;
    public EditText searchEdit;

    public TextView newMoreText;
    public TextView recommendMoreText;

    public RecyclerView newestRecycler;
    public RecyclerView recommendRecycler;

    /**
     * Filled from the reply's pbanner array: each entry's key is the link and its value is the
     * image address. This same list object is handed to the banner, so startBanner has to run
     * after the list is refilled.
     */
    public List<KeyValueItem> banners = new ArrayList<>();
    /**
     * Backing lists for the two grids, filled from scoupon and slist. Each adapter is built around
     * the list object itself; no copy is made here.
     */
    public List<NewestLiftItem> newestGoods = new ArrayList<>();
    public List<NewestLiftItem> recommendGoods = new ArrayList<>();

    /**
     * Scratch references that are reassigned on every loop pass. A new object is created each
     * time, so no two list entries share one instance.
     */
    public KeyValueItem bannerItem;
    public NewestLiftItem goodsItem;

    public NewestLiftAdapter newestAdapter;
    public NewestLiftAdapter recommendAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the container adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_mall_home,container,false);
        // Gives the status bar the mall header colour with dark icons and text; the settings take
        // effect when init runs after them.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.mall_top_bg);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();

        newMoreText = rootView.findViewById(R.id.tv_new_more);
        newMoreText.setOnClickListener(this);
        recommendMoreText = rootView.findViewById(R.id.tv_recommend_more);
        recommendMoreText.setOnClickListener(this);

        swipeRefreshLayout = rootView.findViewById(R.id.sp_mall_home);
        // The refresh listener gets this fragment. loadShopData is public and rebuilds every list
        // on each call, so it can be run again to reload.
        swipeRefreshLayout.setOnRefreshListener(new MallRefreshListener(this));

        banner = rootView.findViewById(R.id.mall_home_banner);

        newestRecycler = rootView.findViewById(R.id.rv_mall_newest);
        // Both grids show three items per row.
        newestRecycler.setLayoutManager(new GridLayoutManager(getActivity(),3));
        recommendRecycler = rootView.findViewById(R.id.rv_mall_recommend);
        recommendRecycler.setLayoutManager(new GridLayoutManager(getActivity(),3));

        searchEdit = rootView.findViewById(R.id.et_mall_home);
        searchEdit.setOnClickListener(new MallSearchClickListener(this));

        // The first load starts only after every view it touches has been found; its results
        // arrive later on the UI thread.
        loadShopData();
        return rootView;
    }

    /**
     * Posts an empty form to the shop index endpoint, creating a new client on each call, and
     * returns at once; all parsing and view updates happen in the callback. A network failure or a
     * non-2xx status changes nothing, so the screen keeps what it showed before.
     */
    public void loadShopData(){
        OkHttpClient okHttpClient = new OkHttpClient();
        List<String> params = new ArrayList<>();
        List<String> values = new ArrayList<>();

        FormBody requestBody = new FormBody.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://shop.mall.example/api/shop/index");
        requestBuilder.method("POST", requestBody);
        okHttpClient.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    // The body is a blocking read that can be consumed only once, so it is read
                    // here on the callback thread. Only the resulting string crosses to the UI
                    // thread.
                    final String body = response.body().string();
                    // A fragment that is no longer added may have no activity, so in that case the
                    // UI update is skipped.
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing before parsing makes a reload replace the old data
                                // rather than add to it. If ret is non-zero or parsing throws, the
                                // lists stay empty or only partly filled.
                                banners.clear();
                                newestGoods.clear();
                                recommendGoods.clear();
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    int ret = jsonObject.getInt("ret");
                                    // Any ret other than 0 counts as a failed call, and the rest
                                    // of the payload is ignored.
                                    if (ret != 0) {
                                        return;
                                    }
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    // Sections are read in the order pbanner, scoupon, slist. A
                                    // missing key throws JSONException, which ends the run with
                                    // the earlier sections already applied.
                                    JSONArray pBanArr = data.getJSONArray("pbanner");
                                    if (pBanArr.length() > 0) {
                                        for (int m = 0; m < pBanArr.length(); m++) {
                                            JSONObject jo = pBanArr.getJSONObject(m);
                                            String pic = jo.getString("icon");
                                            String url = jo.getString("url");
                                            bannerItem = new KeyValueItem();
                                            bannerItem.value = pic;
                                            bannerItem.key = url;
                                            banners.add(bannerItem);
                                        }
                                        // The banner is started only when items exist; an empty
                                        // pbanner leaves the banner as it was.
                                        startBanner();
                                    }

                                    JSONArray clistArr = data.getJSONArray("scoupon");
                                    if (clistArr.length() > 0){
                                        for (int l = 0; l < clistArr.length(); l++) {
                                            JSONObject clistItem = clistArr.getJSONObject(l);
                                            goodsItem = new NewestLiftItem();

                                            String name = clistItem.getString("name");
                                            goodsItem.title = name;
                                            String id = clistItem.getString("goodsId");
                                            goodsItem.id = id;
                                            try {
                                                // Strips a decimal point followed only by zeros:
                                                // "12.00" and "12.0" become "12", while "12.50"
                                                // stays as it is. A missing minPrice throws inside
                                                // this inner try, which leaves price unset but still
                                                // adds the item.
                                                String price = clistItem.getString("minPrice").replaceAll("\\.0+$","");
                                                goodsItem.price = price;
                                            }catch (Exception e){

                                            }
                                            String icon = clistItem.getString("icon");
                                            goodsItem.imageUrl = icon;
                                            newestGoods.add(goodsItem);
                                        }
                                        // A new adapter is built on each load rather than updating
                                        // the old one. The click listener is set in the same
                                        // UI-thread pass, before any tap can arrive.
                                        newestAdapter = new NewestLiftAdapter(getActivity(),newestGoods);
                                        newestRecycler.setAdapter(newestAdapter);
                                        newestAdapter.listener = new MallGoodsClickListener(MallHomeFragment.this);
                                    }

                                    JSONArray listArr = data.getJSONArray("slist");
                                    // With no slist entries the method returns before the
                                    // recommend grid's adapter is replaced, so that grid keeps its
                                    // previous adapter.
                                    if (listArr.length() <= 0) {
                                        return;
                                    }
                                    for (int k = 0; k < listArr.length(); k++) {
                                        JSONObject listItem = listArr.getJSONObject(k);
                                        goodsItem = new NewestLiftItem();

                                        String name = listItem.getString("name");
                                        goodsItem.title = name;
                                        String id = listItem.getString("goodsId");
                                        goodsItem.id = id;
                                        try {
                                            String price = listItem.getString("minPrice").replaceAll("\\.0+$","");
                                            goodsItem.price = price;
                                        }catch (Exception e){

                                        }

                                        String icon = listItem.getString("icon");
                                        goodsItem.imageUrl = icon;
                                        recommendGoods.add(goodsItem);
                                    }

                                    // The recommend grid gets a different click listener type from
                                    // the newest grid; both are built around this fragment.
                                    recommendAdapter = new NewestLiftAdapter(getActivity(),recommendGoods);
                                    recommendRecycler.setAdapter(recommendAdapter);
                                    recommendAdapter.listener = new MallEmptyClickListener(MallHomeFragment.this);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    // banner item click
    @Override
    public void OnBannerClick(int position) {
        if (banners != null & banners.size() > 0) {
            String value = banners.get(position).key;
            // position indexes banners, the list the banner was started with. Only keys that begin
            // with http: or https: open a page, with an empty title; any other key makes the tap
            // do nothing.
            if (value.startsWith("http:") || value.startsWith("https:")) {
                Intent intent = new Intent(getActivity(), LoadUrlActivity.class);
                intent.putExtra("load_url", value);
                intent.putExtra("load_title", "");
                startActivity(intent);
            }
        }
    }

    // configures the banner with the loaded items and starts it
    public void startBanner (){
        // banners is passed as imageUrls, so each page's path object is a KeyValueItem, which is
        // why BannerImageLoader can cast it. count is taken from the list size at this moment.
        banner.bannerStyle = 1;
        banner.imageUrls = banners;
        banner.count = banners.size();
        banner.setImageLoader(new BannerImageLoader());
        banner.setBannerAnimation(Transformer.Default);
        banner.delayTime = 3000;
        // With isAutoPlay set, pages advance on their own, spaced by delayTime, using the default
        // transition.
        banner.isAutoPlay = true;
        banner.setIndicatorGravity(1);
        // Taps come back to OnBannerClick on this fragment. start applies all the settings above,
        // so it has to come last.
        banner.listener = this;
        banner.start();
    }

    /**
     * Banner page loader: it treats the path object as a KeyValueItem whose value is the image
     * address, and draws it through Glide with a rounded-corner transform.
     */
    public class BannerImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The cast holds because startBanner supplies banners as the image list; any other
            // object type would throw ClassCastException.
            KeyValueItem item = (KeyValueItem) path;
            Glide.with(context)
                    .load(item.value)
                    .transform(new RoundedCornerTransform(5))
                    .into(imageView);
        }
    }

    /**
     * Opens the address in LoadUrlActivity, passing url and title under the load_url and
     * load_title extras, the same keys OnBannerClick uses.
     */
    public void openUrl(String url,String title){
        Intent intent = new Intent(getActivity(), LoadUrlActivity.class);
        intent.putExtra("load_url", url);
        intent.putExtra("load_title", title);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        String url = "";
        // Each "more" label opens its own list page with an empty title. A click from any other
        // view matches no case and does nothing.
        switch (view.getId()){
            case R.id.tv_new_more:
                url = "https://shop.mall.example/#/pages/shop/goods/list?isc=1";
                openUrl(url,"");
                break;
            case R.id.tv_recommend_more:
                url = "https://shop.mall.example/#/pages/info/index";
                openUrl(url,"");
                break;
        }
    }
}
