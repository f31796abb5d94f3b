// Stand-in for Glide's RequestOptions (not served here): only what this app calls; holds the transformations to apply.
package com.bumptech.glide.request;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;
import java.util.List;

public class RequestOptions {

    private final List<BitmapTransformation> transformations = new ArrayList<>();

    public RequestOptions() {
    }

    public RequestOptions transform(BitmapTransformation transformation) {
        transformations.add(transformation);
        return this;
    }

    public List<BitmapTransformation> getTransformations() {
        return transformations;
    }
}
