/*
 * Static helpers collected in one class: typed reads and writes on the private SharedPreferences
 * file qzy_config, an active-network check, a mobile-number pattern, an MD5 hex digest, a check
 * for the installed WeChat package, and two ways to reserve a destination for a camera photo, a
 * MediaStore row or a file under the public Pictures directory.
 */
package com.evlador.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 本地存储、网络、手机号、密码摘要、微信与拍照文件的工具
 */
public class MediaUtils {
    public static final String PREFS = "qzy_config";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false here and as an empty string in getString.
     */
    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as not
        // connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 中国大陆手机号：1开头，第二位3-9，共11位
     */
    public static boolean isPhoneNumber(String phone) {
        // matches() requires the whole string to fit: 13912345678 passes, 12345678901 fails on its
        // second digit and a 12-digit number fails on length.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /**
     * 密码摘要（MD5，小写十六进制）
     */
    public static String encrypt(String text) {
        try {
            // getBytes("UTF-8") declares UnsupportedEncodingException, an IOException, which is
            // why IOException is caught below; text must not be null.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 so %02x always gives two digits, e.g.
                // 10 becomes 0a and -1 becomes ff; the 16-byte digest becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isWeixinAvailable(Context context) {
        try {
            // Any installed package with the WeChat package name counts; NameNotFoundException
            // means it is absent.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Android 10 起拍照写入媒体库的图片地址
     */
    public static Uri createImageUri(Context context) {
        ContentValues values = new ContentValues();
        // The display name is the current millisecond time, so two calls within one millisecond
        // request the same name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Uses the internal collection when external storage is not mounted.
        Uri collection = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        // The result is the Uri of a new, empty row; ContentResolver.insert may return null when
        // the insert fails.
        return context.getContentResolver().insert(collection, values);
    }

    /**
     * Android 10 以前拍照写入的图片文件
     */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Throws only when the directory is missing and mkdirs cannot create it.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // createTempFile adds a random part to the prefix, so names stay distinct within one
        // millisecond; the empty file is created now and not deleted automatically.
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }
}
