/*
 * Builds the home screen, fills it from one server reply and opens web pages when the user taps
 * items. onCreateView binds the views, sets the layout managers and wires the click listeners.
 * onResume then checks GPS and location permission, copies any known location into AppConfig and
 * calls loadHomeData. loadHomeData posts the coordinates and a device description with OkHttp and
 * parses the reply on the UI thread into the banner, news, coupon and popular lists; these lists
 * feed setupBanner, startNewsSwitcher, the coupon adapter and setupBsoList, while setupTypeList
 * builds a fixed category grid. The list fields are shared with the adapters and click handlers,
 * and each tap handled in this class goes through openPage.
 */
package com.evlador.app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.evlador.app.R;
import com.evlador.app.ui.LoadUrlActivity;
import com.evlador.app.view.CustomTextSwitcher;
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

import app.home.adapter.BsoAdapter;
import app.home.adapter.HomeTypeAdapter;
import app.home.adapter.NewestLiftAdapter;
import app.listener.HomeGoodsClickListener;
import app.listener.HomeRefreshListener;
import app.listener.HomeSearchClickListener;
import app.model.BsoItem;
import app.model.HomeTypeItem;
import app.model.KeyValueItem;
import app.model.NameValueItem;
import app.model.NewestLiftItem;
import com.evlador.app.transform.RoundedCornerTransform;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.LocationHelper;
import com.evlador.app.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 说明:首页
 * <p>
 */
public class HomeFragment extends Fragment implements OnBannerListener, View.OnClickListener {

    /**
     * Inflated once in onCreateView and returned to the framework; every view field below is found
     * from it.
     */
    public View rootView;
    public Banner banner;
    public RecyclerView typeRecycler, couponRecycler, bsoRecycler;
    public EditText searchEdit;
    public RelativeLayout topLayout;
    public SwipeRefreshLayout swipeRefresh;
    public TextView liftMoreText, bsoMoreText;
    // banner数据
    public KeyValueItem bannerItem;
    /**
     * Each item keeps the image URL in value and the link target in key. setupBanner hands this
     * same list object to the banner, so clearing it at the start of a load also empties the
     * banner's image list.
     */
    public List<KeyValueItem> bannerItems = new ArrayList<>();
    // 分类数据
    public boolean bulterState;
    /**
     * Scratch reference reused for every category entry that setupTypeList builds; only typeItems
     * is read afterwards.
     */
    public HomeTypeItem typeItem;
    public HomeTypeAdapter typeAdapter;
    /**
     * Rebuilt on every load by setupTypeList. The category click handler turns a position into an
     * entry through this list, so the list order is the grid order.
     */
    public List<HomeTypeItem> typeItems = new ArrayList<>();
    // 资讯数据
    public CustomTextSwitcher newsSwitcher;
    public NameValueItem newsItem;
    /**
     * As parsed, each item holds the server id in name and the display text in value.
     * startNewsSwitcher gives this same list to the switcher.
     */
    public List<NameValueItem> newsItems = new ArrayList<>();
    // 奇石优惠数据
    public TextView liftingTip;
    public NewestLiftItem couponItem;
    public NewestLiftAdapter couponAdapter;
    /**
     * Refilled from scoupon on each load and wrapped in a new NewestLiftAdapter each time the
     * array is non-empty.
     */
    public List<NewestLiftItem> couponItems = new ArrayList<>();
    // 人气展销数据
    public BsoItem popularItem;
    public BsoAdapter bsoAdapter;
    /**
     * Refilled from ipopular. The bso click handler indexes into it, so a position must stay valid
     * for the current contents.
     */
    public List<BsoItem> popularItems = new ArrayList<>();
    // 定位服务
    public LocationManager locationManager;
    /**
     * Set the first time onResume finds GPS off, so the location settings screen opens at most
     * once per fragment instance. Later resumes load data without a fresh location.
     */
    public boolean gpsAsked;
    /**
     * The annotation silences the lint check for constants that may be newer than the app's
     * minimum API level. The whole array is requested at once, under request code 1315, when fine
     * location is not yet granted.
     */
    @SuppressLint("InlinedApi")
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PRECISE_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Only binds views and listeners here; no data is requested. Loading starts from onResume, and
     * the refresh layout gets the fragment itself through HomeRefreshListener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // ImmersionBar collects the colour and dark-font settings and applies them only in init(),
        // so init() must stay the last call.
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.statusBarColor(R.color.home_top_blue);
        statusBar.statusBarDarkFont(true);
        statusBar.init();
        topLayout = rootView.findViewById(R.id.re_top);
        liftMoreText = rootView.findViewById(R.id.tv_lift_more);
        liftMoreText.setOnClickListener(this);
        bsoMoreText = rootView.findViewById(R.id.tv_bso_more);
        bsoMoreText.setOnClickListener(this);
        // 刷新布局
        swipeRefresh = rootView.findViewById(R.id.sp_home);
        swipeRefresh.setOnRefreshListener(new HomeRefreshListener(this));
        // 绑定banner
        banner = rootView.findViewById(R.id.home_banner);
        // 功能分类
        typeRecycler = rootView.findViewById(R.id.rv_home_type);
        // Five columns. setupTypeList always adds exactly ten entries (nine fixed ones plus one of
        // type_10 or type_11), so the grid shows two rows of five.
        typeRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        // 资讯
        newsSwitcher = rootView.findViewById(R.id.cts_news);
        // 奇石优惠
        liftingTip = rootView.findViewById(R.id.tv_lifting_tip);
        // Colours the half-open range 2 to 4, which is the characters at index 2 and 3. The layout
        // text must be at least four characters long, or setSpan throws IndexOutOfBoundsException.
        ForegroundColorSpan typeSpan = new ForegroundColorSpan(getResources().getColor(R.color.home_lifting_title));
        SpannableStringBuilder builder = new SpannableStringBuilder(liftingTip.getText().toString());
        builder.setSpan(typeSpan, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        liftingTip.setText(builder);
        couponRecycler = rootView.findViewById(R.id.rv_home_newest_lifting);
        // Three columns for the coupon cards.
        couponRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // 人气展销
        bsoRecycler = rootView.findViewById(R.id.rv_home_bso);
        // Vertical single-column list for the popular entries.
        bsoRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 加载搜索
        searchEdit = rootView.findViewById(R.id.et_home);
        searchEdit.setOnClickListener(new HomeSearchClickListener(this));
        return rootView;
    }

    /**
     * 绑定banner图片加载数据
     */
    public class BannerImageLoader extends ImageLoader {

        /**
         * The banner passes each element of its image list as path. setupBanner makes that list
         * bannerItems, so the cast to KeyValueItem holds, and Glide loads item.value with
         * RoundedCornerTransform(15). While bannerItems is empty nothing is loaded and the
         * ImageView keeps its old content.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            KeyValueItem item = (KeyValueItem) path;
            if (bannerItems != null && bannerItems.size() > 0) {
                Glide.with(context).load(item.value)
                        .transform(new RoundedCornerTransform(15)).into(imageView);
            }
        }
    }

    /**
     * 打开页面
     */
    public void openPage(String url, String title) {
        // LoadUrlActivity receives the address under load_url and the title under load_title, so
        // these extra names must match the ones that activity reads. startActivity needs the
        // fragment to be attached.
        Intent intent = new Intent(getActivity(), LoadUrlActivity.class);
        intent.putExtra("load_url", url);
        intent.putExtra("load_title", title);
        startActivity(intent);
    }

    /**
     * banner图片点击事件
     */
    @Override
    public void OnBannerClick(int position) {
        // position indexes bannerItems, which is the banner's own list. Only keys containing
        // "page" open a page; the key is appended after the hash. For example, a key of
        // /pages/shop/x opens that route with the load_url_tt title. Any other key is ignored.
        if (bannerItems != null & bannerItems.size() > 0) {
            String key = bannerItems.get(position).key;
            if (key.contains("page")) {
                openPage("http://shop.example/#" + key, getString(R.string.load_url_tt));
            }
        }
    }

    /**
     * Only the two "more" texts register this fragment as their listener. Each opens a fixed shop
     * route with its own title; any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        String title = null;
        String url = null;
        switch (view.getId()) {
            case R.id.tv_lift_more:
                title = getString(R.string.title_mall);
                url = "http://shop.example/#/pages/shop/goods/list?isc=1";
                openPage(url, title);
                break;
            case R.id.tv_bso_more:
                title = getString(R.string.title_bso);
                url = "http://shop.example/#/pages/info/index";
                openPage(url, title);
                break;
            default:
                break;
        }
    }

    /**
     * 加载首页数据
     */
    public void loadHomeData() {
        // Builds a new client on every call and sends a form POST. lng and lat are whatever
        // AppConfig holds at that moment, which may be values from an earlier location fix.
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("lng", String.valueOf(AppConfig.longitude));
        formBuilder.add("lat", String.valueOf(AppConfig.latitude));
        // The fragment must be attached, because ANDROID_ID is read through the activity's content
        // resolver.
        Context activity = getActivity();
        // c is one space-separated string: brand, device, model, Android release and ANDROID_ID,
        // in that order.
        formBuilder.add("c", Build.BRAND + " " + Build.DEVICE
                + " " + Build.MODEL + " "
                + Build.VERSION.RELEASE + " " +
                Settings.System.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
        FormBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://api.example/api/index");
        // The header value is read from AppConfig.token on each call.
        requestBuilder.addHeader("X-Crane-Token", AppConfig.token);
        requestBuilder.method("POST", formBody);
        Call call = okHttpClient.newCall(requestBuilder.build());
        // enqueue runs the callback on an OkHttp background thread, so every view and list change
        // is posted back with runOnUiThread. A network failure reaches the empty onFailure, and
        // the screen keeps its current content without any message.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies are dropped without touching the screen.
                if (response.isSuccessful()) {
                    // The body can be read only once, and it is read here on the background thread
                    // before switching threads.
                    final String body = response.body().string();
                    // Skips the update when the fragment is no longer attached, because
                    // getActivity() would then return null.
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first stops repeated loads from appending duplicates.
                                // Adapters, the banner and the switcher hold these same list
                                // objects, so they see the emptied lists at once.
                                bannerItems.clear();
                                newsItems.clear();
                                couponItems.clear();
                                popularItems.clear();
                                // 清空数据
                                List<NameValueItem> switcherItems = newsSwitcher.items;
                                if (switcherItems != null && switcherItems.size() != 0) {
                                    newsSwitcher.items.clear();
                                }
                                AnimationUtils.loadAnimation(newsSwitcher.context,
                                        R.anim.news_out).reset();
                                AnimationUtils.loadAnimation(newsSwitcher.context,
                                        R.anim.news_in).reset();
                                JSONObject data;
                                try {
                                    JSONObject json = new JSONObject(body);
                                    // A non-zero ret stops here with all four lists empty and
                                    // topLayout left as it was.
                                    int ret = json.getInt("ret");
                                    if (ret != 0) return;
                                    topLayout.setVisibility(View.VISIBLE);
                                    data = json.getJSONObject("data");
                                    // getBoolean throws JSONException when the key is missing,
                                    // which abandons the rest of this block. Because the category
                                    // grid is built first, it still appears when a later section
                                    // fails to parse.
                                    bulterState = data.getBoolean("bulterState");
                                    setupTypeList(bulterState);
                                    // banner
                                    JSONArray pbanner = data.getJSONArray("pbanner");
                                    if (pbanner.length() > 0) {
                                        for (int i = 0; i < pbanner.length(); i++) {
                                            JSONObject banner = pbanner.getJSONObject(i);
                                            String icon = banner.getString("icon");
                                            String url = banner.getString("url");
                                            // icon becomes the image (value) and url becomes the
                                            // click target (key), which is the layout
                                            // BannerImageLoader and OnBannerClick rely on.
                                            bannerItem = new KeyValueItem();
                                            bannerItem.value = icon;
                                            bannerItem.key = url;
                                            bannerItems.add(bannerItem);
                                        }
                                        setupBanner();
                                    }
                                    // 新闻资讯
                                    JSONArray pnews = data.getJSONArray("pnews");
                                    // startNewsSwitcher is called only for a non-empty array,
                                    // which matches its own rule of throwing on empty data.
                                    if (pnews.length() > 0) {
                                        for (int i = 0; i < pnews.length(); i++) {
                                            JSONObject news = pnews.getJSONObject(i);
                                            newsItem = new NameValueItem();
                                            newsItem.value = news.getString("name");
                                            newsItem.name = news.getString("id");
                                            newsItems.add(newsItem);
                                        }
                                        startNewsSwitcher();
                                    }
                                    // 奇石优惠
                                    JSONArray scoupon = data.getJSONArray("scoupon");
                                    if (scoupon.length() > 0) {
                                        for (int i = 0; i < scoupon.length(); i++) {
                                            JSONObject coupon = scoupon.getJSONObject(i);
                                            couponItem = new NewestLiftItem();
                                            couponItem.title = coupon.getString("name");
                                            couponItem.id = coupon.getString("goodsId");
                                            // minPrice is optional; if it is missing or fails to
                                            // parse, the price is left unset. The regex drops a
                                            // dot followed only by zeros at the end: 12.00 becomes
                                            // 12 and 12.0 becomes 12, while 12.50 stays 12.50.
                                            try {
                                                couponItem.price = coupon.getString("minPrice")
                                                        .replaceAll("\\.0+$","");
                                            } catch (Exception e) {
                                            }
                                            couponItem.imageUrl = coupon.getString("icon");
                                            couponItems.add(couponItem);
                                        }
                                        // A new adapter is built on each load around the shared
                                        // couponItems list, and its click listener gets this
                                        // fragment.
                                        couponAdapter = new NewestLiftAdapter(getActivity(),
                                                couponItems);
                                        couponRecycler.setAdapter(couponAdapter);
                                        couponAdapter.listener = new HomeGoodsClickListener(
                                                HomeFragment.this);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // 人气展厅, failures here are ignored
                                try {
                                    // ipopular is optional. Any exception is swallowed; if it
                                    // happens partway through the loop, the items added so far
                                    // stay in popularItems but setupBsoList is not called.
                                    if (data.has("ipopular")) {
                                        JSONArray ipopular = data.getJSONArray("ipopular");
                                        if (ipopular.length() > 0) {
                                            for (int i = 0; i < ipopular.length(); i++) {
                                                JSONObject popular = ipopular.getJSONObject(i);
                                                popularItem = new BsoItem();
                                                popularItem.id = popular.getString("uuid");
                                                // index is read as an int into status and indexName
                                                // into type, next to title, location and
                                                // releaseDate.
                                                popularItem.status = popular.getInt("index");
                                                popularItem.name = popular.getString("title");
                                                popularItem.area = popular.getString("location");
                                                popularItem.type = popular.getString("indexName");
                                                popularItem.time = popular.getString("releaseDate");
                                                popularItems.add(popularItem);
                                            }
                                            setupBsoList();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 加载人气展销视图
     */
    public void setupBsoList() {
        // Builds a new adapter around popularItems. The divider uses the platform's
        // divider_horizontal_bright drawable, and a null drawable stops the call with
        // IllegalArgumentException.
        bsoAdapter = new BsoAdapter(getActivity(), popularItems);
        bsoRecycler.setAdapter(bsoAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL);
        Drawable horizontalDivider = ContextCompat.getDrawable(getActivity(),
                android.R.drawable.divider_horizontal_bright);
        if (horizontalDivider == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        dividerItemDecoration.setDrawable(horizontalDivider);
        bsoRecycler.addItemDecoration(dividerItemDecoration);
        // On a click, the handler takes the entry's id from popularItems and appends it to the
        // detail route. For example, id 42 opens /pages/info/detail?id=42 under the exhibition
        // title.
        bsoAdapter.listener = new HomeBsoClickHandler(this) {
            public void onItemClick(int position) {
                String id = popularItems.get(position).id;
                String url = "http://shop.example/#/pages/info/detail?id=" + id;
                String title = getString(R.string.exhibition);
                openPage(url, title);
            }
        };
    }

    /**
     * 绑定banner点击事件
     */
    public void setupBanner() {
        // Configures the banner through its fields, then calls start() last, after everything is
        // set. imageUrls becomes the bannerItems list itself and count is its size. Slides change
        // every 3000 ms with autoplay on, and clicks come back to OnBannerClick through listener.
        banner.bannerStyle = 1;
        banner.setImageLoader(new BannerImageLoader());
        banner.count = (banner.imageUrls = bannerItems).size();
        banner.setBannerAnimation(Transformer.Default);
        banner.delayTime = 3000;
        banner.isAutoPlay = true;
        banner.setIndicatorGravity(1);
        banner.listener = this;
        banner.start();
    }

    /**
     * 分类视图
     */
    public void setupTypeList(boolean isBulterState) {
        // Rebuilds the list on every call, so repeated loads do not grow the grid.
        if (typeItems != null && typeItems.size() > 0) {
            typeItems.clear();
        }
        typeItem = new HomeTypeItem();
        typeItem.title = getString(R.string.home_type_1);
        typeItem.iconRes = R.mipmap.type_1;
        typeItems.add(typeItem);

        typeItem = new HomeTypeItem();
        typeItem.title = getString(R.string.home_type_2);
        typeItem.iconRes = R.mipmap.type_2;
        typeItems.add(typeItem);

        typeItem = new HomeTypeItem();
        typeItem.title = getString(R.string.home_type_3);
        typeItem.iconRes = R.mipmap.type_3;
        typeItems.add(typeItem);

        typeItem = new HomeTypeItem();
        typeItem.title = getString(R.string.home_type_4);
        typeItem.iconRes = R.mipmap.type_4;
        typeItems.add(typeItem);

        typeItem = new HomeTypeItem();
        typeItem.title = getString(R.string.home_type_5);
        typeItem.iconRes = R.mipmap.type_5;
        typeItems.add(typeItem);

        typeItem = new HomeTypeItem();
        typeItem.title = getString(R.string.home_type_6);
        typeItem.iconRes = R.mipmap.type_6;
        typeItems.add(typeItem);

        typeItem = new HomeTypeItem();
        typeItem.title = getString(R.string.home_type_7);
        typeItem.iconRes = R.mipmap.type_7;
        typeItems.add(typeItem);

        typeItem = new HomeTypeItem();
        typeItem.title = getString(R.string.home_type_8);
        typeItem.iconRes = R.mipmap.type_8;
        typeItems.add(typeItem);

        typeItem = new HomeTypeItem();
        typeItem.title = getString(R.string.home_type_9);
        typeItem.iconRes = R.mipmap.type_9;
        typeItems.add(typeItem);

        // Exactly one of the last two entries is added: type_11 when the flag is true and type_10
        // otherwise.
        if (isBulterState) {
            typeItem = new HomeTypeItem();
            typeItem.title = getString(R.string.home_type_11);
            typeItem.iconRes = R.mipmap.type_11;
            typeItems.add(typeItem);
        } else {
            typeItem = new HomeTypeItem();
            typeItem.title = getString(R.string.home_type_10);
            typeItem.iconRes = R.mipmap.type_10;
            typeItems.add(typeItem);
        }
        typeAdapter = new HomeTypeAdapter(getActivity(), typeItems);
        typeRecycler.setAdapter(typeAdapter);
        // The tapped entry is matched by comparing its title with each string resource in turn, so
        // the category titles must be distinct. A title that matches none leaves url null, and
        // openPage is still called with it.
        typeAdapter.listener = new HomeTypeClickHandler(this) {
            public void onTypeClick(int position) {
                String title = typeItems.get(position).title;
                String url = null;
                if (title.equals(getString(R.string.home_type_1))) {
                    url = "http://shop.example/#/pages/broadcast/index";
                } else if (title.equals(getString(R.string.home_type_2))) {
                    url = "http://shop.example/#/pages/auction/list";
                } else if (title.equals(getString(R.string.home_type_3))) {
                    url = "http://shop.example/#/pages/shop/favorite/index";
                } else if (title.equals(getString(R.string.home_type_4))) {
                    url = "http://shop.example/#/pages/shop/769/list???name=限时折扣&i=4&isc=1";
                } else if (title.equals(getString(R.string.home_type_5))) {
                    url = "http://shop.example/#/pages/info/index";
                } else if (title.equals(getString(R.string.home_type_6))) {
                    url = "http://shop.example/#/pages/store/gemstone/list";
                } else if (title.equals(getString(R.string.home_type_7))) {
                    url = "http://shop.example/#/pages/store/inspection/index";
                } else if (title.equals(getString(R.string.home_type_8))) {
                    url = "http://shop.example/#/pages/store/index";
                } else if (title.equals(getString(R.string.home_type_9))) {
                    url = "http://shop.example/#/pages/store/classification/index";
                } else if (title.equals(getString(R.string.home_type_10))) {
                    url = "http://shop.example/#/pages/service/index";
                } else if (title.equals(getString(R.string.home_type_11))) {
                    // This reads the field, not the parameter, so the value from the most recent
                    // load picks between the apply page and the index page.
                    if (!bulterState) {
                        url = "http://shop.example/#/pages/business/bulter/apply";
                    } else {
                        url = "http://shop.example/#/pages/business/bulter/index";
                    }
                }
                openPage(url, title);
            }
        };
    }

    /**
     * 启动新闻切换动画
     */
    public void startNewsSwitcher() {
        // Each loadAnimation call returns a new Animation for the switcher. items is set to the
        // shared newsItems list before the empty check, and the switcher cycles every 4000 ms. The
        // empty message with code 0 goes to the switcher's handler, and only after the check
        // passes.
        newsSwitcher.setInAnimation(AnimationUtils.loadAnimation(newsSwitcher.context,
                R.anim.news_in));
        newsSwitcher.setOutAnimation(AnimationUtils.loadAnimation(newsSwitcher.context,
                R.anim.news_out));
        newsSwitcher.items = newsItems;
        newsSwitcher.intervalMillis = 4000L;
        if (newsItems == null || newsItems.size() == 0) {
            throw new RuntimeException("data is empty");
        }
        newsSwitcher.switchHandler.sendEmptyMessage(0);
    }

    /**
     * On the main thread runOnUiThread runs the block immediately. The block takes one of four
     * paths: GPS on without fine location means it requests PERMISSIONS and does not load; GPS on
     * with permission means it copies any known location into AppConfig and loads; GPS off for the
     * first time means it opens the location settings and does not load; GPS off after that means
     * it loads with the coordinates already held. Returning from the settings screen resumes the
     * fragment, so this block runs again.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gpsEnabled) {
                    if (ContextCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(requireActivity(), PERMISSIONS, 1315);
                    } else {
                        LocationHelper helper = LocationHelper.getInstance(getActivity());
                        Location location = helper.location;
                        // LocationHelper may not have a fix yet; the coordinates are updated only
                        // when it does.
                        if (location != null) {
                            AppConfig.latitude = location.getLatitude();
                            AppConfig.longitude = location.getLongitude();
                        }
                        loadHomeData();
                    }
                } else if (!gpsAsked) {
                    gpsAsked = true;
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 1315);
                } else {
                    loadHomeData();
                }
            }
        });
    }

    /**
     * Only shows a tip when the result is a denial or is empty. It does not load any data itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1315 && (grantResults.length <= 0 ||
                grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            ToastUtil.show(getActivity(), getString(R.string.permissions_tip));
        }
    }

    /**
     * Runs only when fine or coarse location is granted. It clears the shared
     * LocationHelper.instance field and removes helper.listener from the helper's manager, and it
     * needs the fragment to be attached to get the helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationHelper helper = LocationHelper.getInstance(getActivity());
        if (ContextCompat.checkSelfPermission(helper.context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(helper.context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = helper.locationManager;
            if (manager != null) {
                LocationHelper.instance = null;
                manager.removeUpdates(helper.listener);
            }
        }
    }

    /**
     * 分类点击：HomeTypeAdapter 通过它找到本页面
     */
    public static class HomeTypeClickHandler implements HomeTypeAdapter.HomeTypeClickListener {
        /**
         * Holds the fragment for HomeTypeAdapter. setupTypeList subclasses it anonymously to
         * supply onTypeClick.
         */
        public final HomeFragment fragment;

        public HomeTypeClickHandler(HomeFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * 人气展销点击：BsoAdapter 通过它找到本页面
     */
    public static class HomeBsoClickHandler implements BsoAdapter.BsoClickListener {
        /**
         * Holds the fragment for BsoAdapter. setupBsoList subclasses it anonymously to supply
         * onItemClick.
         */
        public final HomeFragment fragment;

        public HomeBsoClickHandler(HomeFragment fragment) {
            this.fragment = fragment;
        }
    }
}
