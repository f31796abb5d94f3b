// Stand-in for Glide's BitmapTransformation (not served here): only what this app calls; a bitmap-to-bitmap step run after decoding.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapTransformation {

    public abstract Bitmap transform(Bitmap toTransform, int outWidth, int outHeight);
}
