/*
 * Shows and edits the user's identity record: real name, ID number and front and back ID card
 * photos. On creation it fetches the stored record and fills the form, making any field that
 * already has a value read-only, and loads both card images with Glide. Tapping a card area stores
 * which side was chosen in side and opens a bottom sheet. The camera path runs through the
 * permission check, capture (10001) and crop (10003); the gallery path returns as 10002. Both
 * paths end in saveCapturedPhoto, which re-encodes the image as JPEG and uploads it; a successful
 * upload reloads the record.
 */
package com.evlador.app.ui;

import com.bumptech.glide.Glide;

import android.Manifest;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import androidx.core.content.FileProvider;

import app.ui.handler.BaseActivity;
import app.ui.handler.RealNameCallback;
import com.evlador.app.util.AppConfig;
import com.evlador.app.util.ToastUtil;
import com.evlador.app.util.MediaUtils;

import com.evlador.app.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameActivity extends BaseActivity implements View.OnClickListener {
    public TextView titleView, submitView, backView;
    public EditText nameInput, numberInput;
    public ImageView frontImage, backImage;
    public RelativeLayout positiveLayout, reverseLayout;
    public String realName, idNumber;
    public String frontImageUrl, backImageUrl;
    public Dialog photoDialog;
    public Uri photoUri;
    public String photoPath;
    /**
     * Fixed when the activity is created. It chooses how openCamera gets its output target (a
     * MediaStore uri from Q on, otherwise a FileProvider uri over a file) and which source the
     * crop result is read from.
     */
    public boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /**
     * Stays -1 until a card area is tapped; then 0 marks the front and 1 the back. It is sent as
     * the "f" field of the upload, so it must be set before a photo is chosen.
     */
    public int side = -1;

    /**
     * Posts an empty form with the session token. A network failure or a non-2xx status is ignored
     * without any message. The body is read on OkHttp's background thread, and the parsing and all
     * view updates are posted to the UI thread, because views may only be changed there.
     */
    public void loadRealNameInfo() {

        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder().build();
        Request.Builder builder = new Request.Builder();
        builder.url("https://shop.mall.example/api/center/setting/getReal");
        builder.method("POST", body);
        builder.addHeader("X-Crane-Token", AppConfig.token);
        final Call c = client.newCall(builder.build());
        c.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    // The body can be read only once, so it is kept in a final local for the
                    // Runnable below.
                    final String responseText = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(responseText);
                                // A ret of 0 means the record was returned; any other value only
                                // shows a toast and leaves the form unchanged.
                                if (json.getInt("ret") == 0) {
                                    JSONObject data = json.getJSONObject("data");
                                    // realName and idNumber are optional in the response; when a
                                    // key is absent, the field keeps whatever value it held
                                    // before, such as one typed before a submit.
                                    if (data.has("realName"))
                                        realName = data.getString("realName");
                                    if (data.has("idNumber")) {
                                        idNumber = data.getString("idNumber");
                                    }
                                    // Both image keys are read with getString, so if either is
                                    // missing a JSONException jumps to the catch, and nothing
                                    // below is applied.
                                    frontImageUrl = data.getString("idCardFront");
                                    backImageUrl = data.getString("idCardBack");
                                    if (!TextUtils.isEmpty(realName)) {
                                        nameInput.setText(realName);
                                        // Clearing focusability makes a value the server already
                                        // holds read-only in the form; an empty value leaves the
                                        // input editable.
                                        nameInput.setFocusable(false);
                                    }
                                    if (!TextUtils.isEmpty(idNumber)) {
                                        numberInput.setText(idNumber);
                                        numberInput.setFocusable(false);
                                    }
                                    Glide.with(RealNameActivity.this).load(frontImageUrl).into(frontImage);
                                    Glide.with(RealNameActivity.this).load(backImageUrl).into(backImage);
                                } else {
                                    ToastUtil.show(RealNameActivity.this, getString(R.string.real_name_tip1));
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

    /**
     * Builds a multipart form with the image as part "file" under the given file name, a fixed "t"
     * of 0, and the current side as "f". It sends the form with a client that has 10-second
     * connect, read and write timeouts. The callback runs off the main thread. A failure is only
     * logged, and a ret of 0 triggers loadRealNameInfo, which posts its own UI work, so the newly
     * stored image appears.
     */
    public void uploadIdPhoto(File photo, String name) {
        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody fileBody = RequestBody.create(mediaType, photo);
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        multiBuilder.setType(MultipartBody.FORM);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name, fileBody);

        multiBuilder.addPart(part);
        multiBuilder.addFormDataPart("t", String.valueOf(0));
        // side is read at upload time, so it reflects the last card area tapped before the photo
        // was chosen.
        multiBuilder.addFormDataPart("f", String.valueOf(side));
        MultipartBody multiBody = multiBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url("https://shop.mall.example/api/center/setting/idPhoto");
        builder.addHeader("X-Crane-Token", AppConfig.token);
        builder.method("POST", multiBody);
        Request re = builder.build();

        OkHttpClient.Builder build = new OkHttpClient.Builder();
        build.connectTimeout(10L, TimeUnit.SECONDS);
        build.readTimeout(10L, TimeUnit.SECONDS);
        build.writeTimeout(10L, TimeUnit.SECONDS);
        OkHttpClient client = build.build();
        final Call c = client.newCall(re);
        c.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("data", "response" + response);
                if (response.isSuccessful()) {
                    String responseText = response.body().string();
                    try {
                        JSONObject json = new JSONObject(responseText);
                        if (json.getInt("ret") == 0) {
                            loadRealNameInfo();
                        }
                    } catch (Exception e) {
                        Log.d("data", "e==" + e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("data", " e=" + e);
            }
        });

    }

    /**
     * Any result other than RESULT_OK, such as a cancelled capture or crop, ends here without
     * changes. Code 10002 is a gallery pick, 10001 a finished camera capture, and 10003 a finished
     * crop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri realUri = null;
        switch (requestCode) {
            case 10002:
                // The gallery may return no intent, in which case a null uri is passed on.
                if (data != null) {
                    realUri = data.getData();
                }
                saveCapturedPhoto(realUri);
                break;
            case 10001:
                // Crops the captured image in place: it reads photoUri and writes back to the same
                // uri, so the cropped result replaces the capture. The aspect ratio and the output
                // size are both 358 by 441. The grant flags let the crop app read and write a uri
                // this app owns.
                Intent cropIntent = new Intent("com.android.camera.action.CROP");
                cropIntent.setDataAndType(photoUri, "image/*");
                cropIntent.putExtra("crop", "true");
                cropIntent.putExtra("aspectX", 358);
                cropIntent.putExtra("aspectY", 441);
                cropIntent.putExtra("outputX", 358);
                cropIntent.putExtra("outputY", 441);
                // With return-data false, the image comes back only through EXTRA_OUTPUT and not
                // as an extra in the result intent.
                cropIntent.putExtra("return-data", false);
                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(cropIntent, 10003);
                break;
            case 10003:
                try {
                    String url = "";
                    // On Q and later the image lives at photoUri. Before Q the file at the path kept
                    // by openCamera is read instead.
                    if (isAndroidQ) {
                        if (photoUri != null)
                            saveCapturedPhoto(photoUri);
                        // url is used only for the log line below.
                        url = "uri===" + photoUri;
                    } else {
                        // photoPath is set only by openCamera before Q. Any exception in this
                        // block is dropped by the empty catch, so a failed step ends without a
                        // message.
                        Uri uri = Uri.fromFile(new File(photoPath));
                        saveCapturedPhoto(uri);
                        url = photoPath;
                    }
                    Log.i("data", url);
                } catch (Exception ignored) {
                }
                break;
        }
    }

    /**
     * Handles both the screen's views and the three options of the photo dialog, which
     * showPhotoDialog registers with this same listener.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_submit:
                // Inputs are trimmed before the checks, so whitespace alone counts as empty. The
                // name is checked first, so only the first missing field is reported.
                realName = nameInput.getText().toString().trim();
                idNumber = numberInput.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtil.show(RealNameActivity.this, getString(R.string.real_name));
                    return;
                } else if (TextUtils.isEmpty(idNumber)) {
                    ToastUtil.show(RealNameActivity.this, getString(R.string.real_name_card_num_tip));
                    return;
                }

                OkHttpClient client = new OkHttpClient();
                FormBody.Builder form = new FormBody.Builder();
                form.add("n", realName);
                form.add("id", idNumber);
                FormBody body = form.build();
                Request.Builder builder = new Request.Builder();
                builder.url("https://shop.mall.example/api/center/setting/saveReal");
                builder.method("POST", body);
                builder.addHeader("X-Crane-Token", AppConfig.token);
                final Call c = client.newCall(builder.build());
                // The response is handled by RealNameCallback, which receives this activity.
                c.enqueue(new RealNameCallback(RealNameActivity.this));
                break;
            case R.id.re_rename_add_pos:
                // side is set before the dialog opens, so the later upload knows which card the
                // photo belongs to.
                side = 0;
                showPhotoDialog();
                break;
            case R.id.re_rename_add_rev:
                side = 1;
                showPhotoDialog();
                break;

            case R.id.me_take_photo:
                // 调用摄像机的接口，去拍照，而且获取了相应的权限
                if (photoDialog != null)
                    photoDialog.dismiss();
                // When the permission is missing, it is requested with code 18, and the camera is
                // opened later from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {// 申请权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 18);
                }
                break;
            case R.id.me_local_photo:
                // 从相册中去获取
                if (photoDialog != null)
                    photoDialog.dismiss();
                // Picks any image type. The crop extras ask for 2:1 at 200 by 100 with the data
                // returned inline, but onActivityResult reads the result only through
                // data.getData().
                intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 2);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 100);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                intent.putExtra("outputFormat",
                        Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true);
                startActivityForResult(intent,
                        10002);
                break;
            case R.id.me_cancel:
                // 取消
                if (photoDialog != null)
                    photoDialog.dismiss();

                break;
        }
    }

    /**
     * Binds the views, registers this activity as the click listener for back, submit and both
     * card areas, then starts loading the stored record.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.personal_renz_edit));
        submitView = findViewById(R.id.tv_submit);
        submitView.setText(getString(R.string.pwd_submit));
        submitView.setVisibility(View.VISIBLE);
        submitView.setOnClickListener(this);
        backView = findViewById(R.id.tv_back);
        backView.setOnClickListener(this);
        nameInput = findViewById(R.id.et_real_name);
        numberInput = findViewById(R.id.et_real_name_num);
        frontImage = findViewById(R.id.et_real_name_card_positive);
        backImage = findViewById(R.id.et_real_name_card_reverse);
        positiveLayout = findViewById(R.id.re_rename_add_pos);
        positiveLayout.setOnClickListener(this);
        reverseLayout = findViewById(R.id.re_rename_add_rev);
        reverseLayout.setOnClickListener(this);

        loadRealNameInfo();
    }

    /**
     * Creates a new Dialog on each call and keeps it in photoDialog so that onClick can dismiss
     * it. The window sits at the bottom with a y offset of 10 and spans the full display width.
     * All three options route back to onClick.
     */
    public void showPhotoDialog() {
        photoDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = View.inflate(this, R.layout.dialog_camara, null);
        photoDialog.setContentView(inflate);

        Window dialogWindow = photoDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        p.y = 10;
        p.width = getWindowManager().getDefaultDisplay().getWidth();
        dialogWindow.setAttributes(p);
        TextView camera = (TextView) inflate.findViewById(R.id.me_take_photo);
        TextView picture = (TextView) inflate.findViewById(R.id.me_local_photo);
        TextView cancel = (TextView) inflate.findViewById(R.id.me_cancel);

        camera.setOnClickListener(this);
        picture.setOnClickListener(this);
        cancel.setOnClickListener(this);
        photoDialog.setCancelable(true);
        photoDialog.show();
    }

    /**
     * Runs its body through runOnUiThread; when called from onActivityResult, which is already on
     * the UI thread, it runs at once. It decodes the full image from the uri and writes it at JPEG
     * quality 100 into APic/photo under external storage, creating the folders if needed, then
     * uploads the file. A write error is only printed and the upload is still attempted. Any other
     * exception, such as a failed decode, is swallowed and nothing is uploaded.
     */
    public void saveCapturedPhoto(final Uri uri) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos;
                String name = "";
                try {
                    Bitmap btm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    String dir = Environment.getExternalStorageDirectory().toString() + "/APic" + "/photo/";
                    File dirFile = new File(dir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    // The file name is the current time in milliseconds, so two saves within the
                    // same millisecond get the same name.
                    name = System.currentTimeMillis() + ".jpg";
                    File file = new File(dir, name);
                    try {
                        fos = new FileOutputStream(file);
                        btm.compress(Bitmap.CompressFormat.JPEG
                                , 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The upload is enqueued on OkHttp's threads, so the UI thread is not blocked
                    // by the network.
                    uploadIdPhoto(file, name);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Does nothing unless some app can handle ACTION_IMAGE_CAPTURE. From Q on, the output uri
     * comes from MediaUtils.createImageUri. Before Q, a file is created, its path is kept in
     * photoPath for the crop result, and the file is wrapped with FileProvider under the authority
     * package name plus ".fileprovider"; that authority has to match a declared provider, or
     * getUriForFile throws. photoUri is assigned even when it is null, and the camera starts only
     * with a non-null uri.
     */
    public final void openCamera() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File imageFile = null;
            Uri imageUri = null;
            if (isAndroidQ) {
                imageUri = MediaUtils.createImageUri(this);
            } else {
                try {
                    imageFile = MediaUtils.createImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (imageFile != null) {
                    photoPath = imageFile.getAbsolutePath();
                    String authority = getPackageName() + ".fileprovider";
                    imageUri = FileProvider.getUriForFile(this, authority, imageFile);
                }
            }

            photoUri = imageUri;
            if (imageUri != null) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Grants the camera app write access so it can store the capture at the uri.
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(cameraIntent, 10001);
            }
        }
    }

    /**
     * Code 18 matches the request made in onClick. An empty grantResults array, which is what an
     * interrupted request delivers, is treated as a denial and shows the permissions toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 拍照
        if (requestCode == 18) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtil.show(RealNameActivity.this, getString(R.string.permissions_tip));
            }
        }
    }
}
