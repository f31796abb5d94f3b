/*
 * Rounds the corners of a bitmap for Glide: the source is painted through a clamped BitmapShader
 * into a new ARGB_8888 bitmap of the source's own size, filling only a rounded rectangle whose
 * corner radius is the given value in pixels.
 */
package com.evlador.app.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 图片圆角
 */
public class RoundedCornerTransform extends BitmapTransformation {
    public final float radius;

    public RoundedCornerTransform(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap toTransform, int outWidth, int outHeight) {
        // The result keeps the source's width and height and ignores outWidth and outHeight;
        // ARGB_8888 lets the unpainted corners stay transparent.
        Bitmap result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight());
        new Canvas(result).drawRoundRect(rect, radius, radius, paint);
        return result;
    }
}
