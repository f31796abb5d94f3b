/*
 * Shows and edits the signed-in user's account profile. On every resume it posts to the member
 * endpoint with the stored token and fills the text views and a circle-cropped avatar from the
 * JSON reply. A single click handler sends taps to other screens, to bottom-sheet dialogs for
 * choosing an avatar source or a gender, and to a logout confirmation. An avatar change goes from
 * camera or gallery into onActivityResult, where a camera shot first passes through a crop screen.
 * saveAvatarBitmap then writes a JPEG and uploadAvatar posts it, and the profile reloads on
 * success; photoUri and photoPath carry the camera target between these callbacks.
 */
package com.evlador.app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.ui.handler.CancelClickListener;
import app.ui.handler.LogoutClickListener;
import app.ui.handler.BaseActivity;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.MediaUtils;
import com.evlador.app.util.ToastUtil;

import com.evlador.app.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view, including the rows inside the dialogs it
 * builds, so onClick has to handle both screen ids and dialog ids.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
    public RelativeLayout avatarLayout;
    public RelativeLayout passwordLayout;
    public RelativeLayout nicknameLayout;
    public RelativeLayout emailLayout;
    public RelativeLayout genderLayout;
    public RelativeLayout realNameLayout;

    public TextView backView;
    public TextView titleView;
    public TextView logoutButton;

    public ImageView headImage;
    public TextView usernameView;
    public TextView phoneView;
    public TextView nicknameView;
    public TextView emailView;
    public TextView genderView;
    public TextView realStateView;

    /**
     * Camera output target set by openCamera; it is used as both input and output of the crop step
     * and read again when the crop returns, so it must persist between those result callbacks.
     */
    public Uri photoUri;
    /**
     * Absolute path of the camera target file, set only below Android Q; when the crop returns on
     * those versions a file Uri is rebuilt from it.
     */
    public String photoPath;
    /**
     * Replaced by a new dialog on each avatar-row tap; the take-photo, gallery and cancel handlers
     * dismiss whichever instance was built last.
     */
    public Dialog photoDialog;
    /**
     * Replaced by a new dialog on each gender-row tap; it is dismissed by the cancel row or once
     * updateGender gets a parsed reply.
     */
    public Dialog genderDialog;
    public String userId;
    public String userName;
    public String phoneNumber;
    /**
     * Sent as an extra to the nickname screen; it stays null until the first profile reply
     * arrives, so a tap before then sends null.
     */
    public String nickName;
    /**
     * Starts empty rather than null, and keeps its previous value when a profile reply has no
     * email key, because only that key is optional.
     */
    public String email = "";
    /**
     * Server code: 1 selects the male label and 2 the female label; any other value leaves the
     * gender text unchanged.
     */
    public int gender;
    /**
     * Server status code: 0, 1, 5 and 10 each select a label string, and any other value leaves
     * the status text as it is.
     */
    public int realState;
    public String avatarUrl;
    /**
     * Chooses the camera target type: a MediaStore Uri on Q and later, a FileProvider-wrapped file
     * on earlier versions.
     */
    public boolean isAndroidQ;

    public AccountActivity() {
        isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views can only be found after the layout is set; the avatar and gender dialogs are built
        // later, in onClick, not here.
        setContentView(R.layout.activity_account);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.personal_account_edit));
        backView = findViewById(R.id.tv_back);
        backView.setOnClickListener(this);

        headImage = findViewById(R.id.img_head_edit);
        usernameView = findViewById(R.id.tv_username_edit);

        phoneView = findViewById(R.id.tv_phone_edit);
        nicknameView = findViewById(R.id.tv_nickname_edit);
        realStateView = findViewById(R.id.tv_real_rz);
        genderView = findViewById(R.id.tv_sex_edit);
        emailView = findViewById(R.id.tv_email_edit);
        logoutButton = findViewById(R.id.tv_login_out);
        logoutButton.setOnClickListener(this);

        // Each row registers this activity as its listener, and its id selects the branch in
        // onClick.
        avatarLayout = findViewById(R.id.re_account_head);
        avatarLayout.setOnClickListener(this);
        passwordLayout = findViewById(R.id.re_pwd);
        passwordLayout.setOnClickListener(this);
        nicknameLayout = findViewById(R.id.re_nickname);
        nicknameLayout.setOnClickListener(this);
        emailLayout = findViewById(R.id.re_email);
        emailLayout.setOnClickListener(this);
        genderLayout = findViewById(R.id.re_sex);
        genderLayout.setOnClickListener(this);

        realNameLayout = findViewById(R.id.re_real_name);
        realNameLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the labels when the user comes back from the
        // screens started in onClick.
        loadUserInfo();

    }


    /**
     * Branches on the view id. Dialog rows also end up here, because each dialog sets its rows'
     * listeners to this activity when it is built.
     */
    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onClick(View v) {
        // Assigned at most once per call, in whichever case starts another screen.
        final Intent intent;
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.re_pwd:
                intent = new Intent(AccountActivity.this, PwdActivity.class);
                startActivity(intent);
                break;
            case R.id.re_nickname:
                intent = new Intent(AccountActivity.this, NickNameActivity.class);
                // The current value is passed so the next screen can prefill its field;
                // EmailActivity reads the "email" extra and places the cursor at its end.
                intent.putExtra("nickname", nickName);
                startActivity(intent);
                break;
            case R.id.re_email:
                intent = new Intent(AccountActivity.this, EmailActivity.class);
                intent.putExtra("email", email);
                startActivity(intent);
                break;
            //选择头像
            case R.id.re_account_head:
                // Built fresh on every tap, replacing the previous reference; its three option
                // rows send their clicks back to this same method.
                photoDialog = new Dialog(AccountActivity.this, R.style.ActionSheetDialogStyle);
                View photoDialogView = View.inflate(AccountActivity.this, R.layout.dialog_camara, null);
                //将布局设置给Dialog
                photoDialog.setContentView(photoDialogView);


                //获取Dialog所在的窗体
                Window dialogWindow = photoDialog.getWindow();
                //设置Dialog从窗体底部弹出
                dialogWindow.setGravity(Gravity.BOTTOM);
                //获得窗体的属性
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.y = 10;//设置Dialog距离底部的距离
                //将属性设置给窗体
                lp.width = getWindowManager().getDefaultDisplay().getWidth();
                // The changed gravity, offset and full display width only take effect once the
                // attributes are written back to the window.
                dialogWindow.setAttributes(lp);

                TextView takephoto = photoDialogView.findViewById(R.id.me_take_photo);
                TextView pic = photoDialogView.findViewById(R.id.me_local_photo);
                TextView cancel = photoDialogView.findViewById(R.id.me_cancel);
                takephoto.setOnClickListener(this);
                pic.setOnClickListener(this);
                cancel.setOnClickListener(this);


                photoDialog.setCancelable(true);
                photoDialog.show();
                break;
            case R.id.me_take_photo:
                // The null check covers a tap arriving before any dialog was built; the sheet is
                // closed before the camera or permission prompt appears.
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }

                // When camera permission is missing, request code 18 is sent and
                // onRequestPermissionsResult calls openCamera once permission is granted.
                int permissionCamera = ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA);
                if (permissionCamera == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 18);
                }
                break;
            case R.id.me_local_photo:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }

                // The gallery pick uses request code 2. onActivityResult handles it by reading
                // intent.getData() straight away, with no separate crop step, even though these
                // extras ask for a 2:1 image of 200 by 100 returned inline.
                Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT, null);
                getAlbum.setType("image/*");
                getAlbum.putExtra("crop", "true");
                getAlbum.putExtra("aspectX", 2);
                getAlbum.putExtra("aspectY", 1);
                getAlbum.putExtra("outputX", 200);
                getAlbum.putExtra("outputY", 100);
                getAlbum.putExtra("scale", true);
                getAlbum.putExtra("return-data", true);
                getAlbum.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                getAlbum.putExtra("noFaceDetection", true);
                startActivityForResult(getAlbum, 2);
                break;
            case R.id.me_cancel:
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                break;
            case R.id.re_sex:
                // Built in the same way as the avatar sheet, with its male, female and cancel rows
                // also sent back to this method.
                genderDialog = new Dialog(AccountActivity.this, R.style.ActionSheetDialogStyle);
                //加载自定义的布局文件
                View view = View.inflate(AccountActivity.this, R.layout.dialog_sex, null);
                //将布局设置给Dialog
                genderDialog.setContentView(view);
                //获取Dialog所在的窗体
                Window genderDialogWindow = genderDialog.getWindow();
                //设置Dialog从窗体底部弹出
                genderDialogWindow.setGravity(Gravity.BOTTOM);
                //获得窗体的属性
                WindowManager.LayoutParams params = genderDialogWindow.getAttributes();
                params.y = 10;//设置Dialog距离底部的距离
                //将属性设置给窗体
                params.width = getWindowManager().getDefaultDisplay().getWidth();
                genderDialogWindow.setAttributes(params);


                TextView sex_nan = view.findViewById(R.id.tv_sex_nan);
                TextView sex_nv = view.findViewById(R.id.tv_sex_nv);
                TextView sex_cancel = view.findViewById(R.id.sex_cancel);
                sex_nan.setOnClickListener(this);
                sex_nv.setOnClickListener(this);
                sex_cancel.setOnClickListener(this);

                genderDialog.setCancelable(true);
                genderDialog.show();
                break;
            case R.id.sex_cancel:
                // The cancel row exists only inside the gender dialog, so genderDialog has already
                // been assigned when it is tapped.
                genderDialog.dismiss();
                break;
            //选择性别男
            case R.id.tv_sex_nan:
                // Sends code 1; the dialog stays open until the server replies and updateGender
                // dismisses it.
                updateGender(1);
                break;
            //选择性别女
            case R.id.tv_sex_nv:
                updateGender(2);
                break;
            case R.id.re_real_name:
                // The status label on this screen is refreshed on return through onResume.
                intent = new Intent(AccountActivity.this, RealNameActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login_out:
                // Nothing is logged out here: the positive button runs LogoutClickListener and the
                // negative one runs CancelClickListener, and both receive this activity.
                AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_MaterialComponents_Light_Dialog_Alert)
                        .setTitle(getString(R.string.login_out_tip));

                logoutDialogBuilder.setPositiveButton(getText(R.string.pwd_submit), new LogoutClickListener(this));
                logoutDialogBuilder.setNegativeButton(getText(R.string.login_cancel), new CancelClickListener(this));
                logoutDialogBuilder.show();

                break;
            default:
                break;
        }
    }

    /**
     * Posts an empty form with the token header. OkHttp runs the callback on a worker thread, so
     * the body is read there, and all parsing and view updates are posted through runOnUiThread.
     * Network failures and non-2xx replies are ignored, leaving the current labels unchanged.
     */
    public void loadUserInfo() {
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder().build();

        Request request = new Request.Builder()
                .url("https://shop.example/api/center/member")
                .post(formBody)
                .addHeader("X-Crane-Token", AppConfig.token)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    //回调的方法执行在子线程
                    final String json = response.body().string();
                    AccountActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = null;
                            try {
                                JSONObject obj = new JSONObject(json);
                                // ret 0 means success; any other value shows msg in a toast, and
                                // msg stays null when the reply has no msg key.
                                int ret = obj.getInt("ret");
                                //拿到相应的msg
                                if (obj.has("msg")) {
                                    msg = obj.getString("msg");
                                }
                                if (ret == 0) {
                                    // userId, avatar, userName, phone, userNick, gender and
                                    // realState are required: if any is missing a JSONException is
                                    // thrown, and every view update below is skipped.
                                    JSONObject data = obj.getJSONObject("data");

                                    AccountActivity.this.userId = data.getString("userId");
                                    AccountActivity.this.avatarUrl = data.getString("avatar");
                                    AccountActivity.this.userName = data.getString("userName");
                                    AccountActivity.this.phoneNumber = data.getString("phone");
                                    AccountActivity.this.nickName = data.getString("userNick");
                                    if (data.has("email")) {
                                        AccountActivity.this.email = data.getString("email");
                                    }
                                    AccountActivity.this.gender = data.getInt("gender");
                                    AccountActivity.this.realState = data.getInt("realState");
                                } else {
                                    ToastUtil.show(AccountActivity.this, msg);
                                }
                                // Labels are redrawn even after a non-zero ret, from whatever
                                // values earlier replies stored; an empty value leaves the
                                // previous text in place.
                                if (!TextUtils.isEmpty(AccountActivity.this.userName)) {
                                    usernameView.setText(AccountActivity.this.userName);
                                }
                                // An empty URL shows the bundled icon as the background; otherwise
                                // Glide loads the URL into headImage with a circular crop.
                                if (!TextUtils.isEmpty(AccountActivity.this.avatarUrl)) {
                                    Glide.with(AccountActivity.this)
                                            .load(AccountActivity.this.avatarUrl)
                                            .apply(new RequestOptions().transform(new CircleCrop())).into(headImage);
                                } else {
                                    headImage.setBackgroundResource(R.mipmap.user_icon);
                                }
                                if (!TextUtils.isEmpty(AccountActivity.this.phoneNumber)) {
                                    phoneView.setText(AccountActivity.this.phoneNumber);
                                }

                                if (!TextUtils.isEmpty(AccountActivity.this.nickName)) {
                                    nicknameView.setText(AccountActivity.this.nickName);
                                }

                                if (!TextUtils.isEmpty(AccountActivity.this.email)) {
                                    emailView.setText(AccountActivity.this.email);
                                }
                                switch (gender) {
                                    case 1:
                                        genderView.setText(getString(R.string.personal_sex_male));
                                        break;
                                    case 2:
                                        genderView.setText(getString(R.string.personal_sex_female));
                                        break;
                                    default:
                                        break;
                                }

                                switch (realState) {
                                    case 0:
                                        realStateView.setText(getString(R.string.personal_unreal));
                                        break;
                                    case 1:
                                        realStateView.setText(getString(R.string.personal_wtg));
                                        break;
                                    case 5:
                                        realStateView.setText(getString(R.string.personal_sh));
                                        break;
                                    case 10:
                                        realStateView.setText(getString(R.string.personal_reald));
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                // A malformed body or a missing required key only prints the stack
                                // trace, and the user sees no message.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the chosen code in form field "g". On ret 0 it reloads the profile, so the gender
     * label is redrawn from the server value rather than set locally. msg is shown whatever ret
     * is, and the dialog closes only after an HTTP success whose body parses.
     */
    public void updateGender(final int genderValue) {
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("g", String.valueOf(genderValue))
                .build();

        Request request = new Request.Builder()
                .url("https://shop.example/api/center/setting/gender")
                .post(formBody)
                .addHeader("X-Crane-Token", AppConfig.token)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    //回调的方法执行在子线程
                    final String json = response.body().string();
                    AccountActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg;
                            try {
                                JSONObject obj = new JSONObject(json);
                                int ret = obj.getInt("ret");
                                // Read with getString, so a reply without msg throws here, before
                                // both the toast and the dismiss.
                                msg = obj.getString("msg");
                                if (ret == 0) {
                                    loadUserInfo();
                                }
                                ToastUtil.show(AccountActivity.this, msg);
                                // Runs for both success and failure codes, after the toast.
                                genderDialog.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Sends the file as a single multipart form part named "file", under the given file name, with
     * 10-second connect, read and write timeouts. On ret 0 it reloads the profile to show the new
     * avatar; any other ret shows the avatar tip string.
     */
    public void uploadAvatar(final File avatar, final String fileName) {
        //1.创建MediaType
        MediaType mediaType = MediaType.parse("application/octet-stream");
        //2.创建RequestBody 快捷方式
        RequestBody fileBody = RequestBody.create(mediaType, avatar);
        // A random UUID is used as the multipart boundary, so each upload gets a new one.
        String info = UUID.randomUUID().toString();

        MultipartBody body = new MultipartBody.Builder(info)
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, fileBody)
                .build();
        //3.创建Request
        Request request = new Request.Builder()
                .url("https://shop.example/api/center/setting/photo")
                .addHeader("X-Crane-Token", AppConfig.token)
                .post(body)
                .build();
        //4.获得连接
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //连接失败
                Log.e("data", " e=" + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // This callback does not switch to the UI thread; loadUserInfo only enqueues a
                // request, and its own callback moves the view updates onto the UI thread.
                Log.d("data", "result===" + response);
                if (response.isSuccessful()) {
                    try {
                        String json = response.body().string();
                        JSONObject obj = new JSONObject(json);
                        int ret = obj.getInt("ret");
                        if (ret == 0) {
                            loadUserInfo();
                        } else {
                            ToastUtil.show(AccountActivity.this, getString(R.string.personal_user_head_tip));
                        }
                    } catch (Exception e) {

                    }

                }
            }
        });
    }

    /**
     * 跳转到相机意图
     */
    public final void openCamera() {
        // Does nothing when no installed app handles the capture intent, because resolveActivity
        // then returns null.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            Uri photoURI = null;
            // On Q and later the target comes from MediaUtils.createImageUri and photoPath is left
            // as it was. Earlier versions create a file, keep its path, and wrap it with the
            // FileProvider authority formed from the package name plus ".fileprovider".
            if(isAndroidQ){
                photoURI = MediaUtils.createImageUri(this);
            }else {
                File imageFile = null;
                try {
                    imageFile = MediaUtils.createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (imageFile != null) {
                    photoPath = imageFile.getAbsolutePath();
                    photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
                }
            }
            // Stored even when null, so a later crop never reuses a target from an older capture;
            // with no target, the camera is not launched.
            photoUri = photoURI;
            if (photoURI != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The write grant lets the camera app save into the Uri this app owns; the result
                // returns with request code 1.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Only request code 18 is handled. An empty result array, as when the request is interrupted,
     * counts as a denial and shows the permissions tip.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 18:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    openCamera();
                } else {
                    ToastUtil.show(this, getString(R.string.permissions_tip));
                }
        }
    }


    /**
     * Cancelled results stop at the first check. Code 1 (camera) opens the system crop screen on
     * photoUri, code 2 (gallery) saves the returned data Uri, and code 3 (crop) saves the cropped
     * image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri imageUri = null;
        // The camera writes to EXTRA_OUTPUT and may return a null intent, so the data Uri is read
        // only when present; only the gallery branch uses it.
        if (intent != null) {
            imageUri = intent.getData();
        }
        switch (requestCode) {
            case 1:
                Intent intent1 = new Intent("com.android.camera.action.CROP");
                intent1.setDataAndType(photoUri, "image/*");
                intent1.putExtra("crop", "true");
                // Aspect ratio and output size are both 358 by 441, so the frame and the saved
                // image match. The crop writes back into photoUri instead of returning inline
                // data, which is why code 3 reads photoUri again.
                intent1.putExtra("aspectX", 358);
                intent1.putExtra("aspectY", 441);
                intent1.putExtra("outputX", 358);
                intent1.putExtra("outputY", 441);
                intent1.putExtra("return-data", false);
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent1, 3);
                break;
            case 2:
                saveAvatarBitmap(imageUri);
                break;
            case 3:
                try {
                    String showphotouri;
                    // On Q and later the cropped image is read from photoUri; earlier versions
                    // build a file Uri from photoPath instead.
                    if(isAndroidQ){
                        if (photoUri != null){
                            saveAvatarBitmap(photoUri);
                        }
                        showphotouri = "uri===" + photoUri;
                    }else{
                        saveAvatarBitmap(Uri.fromFile(new File(photoPath)));
                        showphotouri = photoPath;
                    }
                    Log.i("data", showphotouri);
                } catch (Exception ignored) {

                }
                break;
            default:
                break;
        }

    }

    /**
     * Decodes the image at the Uri and writes it as a JPEG into an APic/photo folder under
     * external storage, named by the current millisecond clock, then passes the file to
     * uploadAvatar. The work goes through runOnUiThread, which runs it at once when called on the
     * main thread. Any exception from decoding or building the path is swallowed, and nothing is
     * uploaded.
     */
    public void saveAvatarBitmap(final Uri imageUri) {
        AccountActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    String path = Environment.getExternalStorageDirectory().toString() + "/APic/photo/";
                    File destDir = new File(path);
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    // For example, a clock reading of 123456 ms gives the name 123456.jpg, which
                    // is both the saved file name and the multipart file name.
                    String fileName = System.currentTimeMillis() + ".jpg";
                    File file = new File(path, fileName);
                    Log.d("data", "fileName==" + fileName + "---------------file===" + file);
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // Quality 40 on JPEG's 0 to 100 scale gives a smaller file than higher
                        // settings.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Also reached after a write error, because those errors are caught and
                    // printed above.
                    uploadAvatar(file, fileName);

                } catch (Exception e) {

                }

            }
        });
    }
}
