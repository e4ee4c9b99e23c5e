/*
 * Glide request options whose chainable setters all return BitmapRequestOptions instead of the
 * base type, so a chain such as new BitmapRequestOptions().override(w, h).priority(p) stays typed
 * without a cast at each step. Each override forwards to RequestOptions and casts the result. The
 * cast holds because the base setters return the same instance, and clone and autoClone return a
 * copy whose runtime class is this subclass. CustomRequestManager relies on this type and converts
 * any other options into it.
 */
package com.zenberen.wageplus.others;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class BitmapRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public BitmapRequestOptions override(int width, int height) {
        return (BitmapRequestOptions) super.override(width, height);
    }

    @Override
    public BitmapRequestOptions priority(Priority priority) {
        return (BitmapRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> BitmapRequestOptions set(Option<Y> option, Y value) {
        return (BitmapRequestOptions) super.set(option, value);
    }

    @Override
    public BitmapRequestOptions signature(Key value) {
        return (BitmapRequestOptions) super.signature(value);
    }

    @Override
    public BitmapRequestOptions sizeMultiplier(float multiplier) {
        return (BitmapRequestOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public BitmapRequestOptions skipMemoryCache(boolean flag) {
        return (BitmapRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public BitmapRequestOptions transform(Transformation<Bitmap> transformation) {
        return (BitmapRequestOptions) super.transform(transformation);
    }

    @Override
    public BitmapRequestOptions useAnimationPool(boolean flag) {
        return (BitmapRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    public BitmapRequestOptions apply(BaseRequestOptions<?> requestOptions) {
        return (BitmapRequestOptions) super.apply(requestOptions);
    }

    @Override
    public BitmapRequestOptions autoClone() {
        return (BitmapRequestOptions) super.autoClone();
    }

    @Override
    public BitmapRequestOptions clone() {
        return (BitmapRequestOptions) super.clone();
    }

    @Override
    public BitmapRequestOptions decode(Class<?> cls) {
        return (BitmapRequestOptions) super.decode(cls);
    }

    @Override
    public BitmapRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (BitmapRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public BitmapRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (BitmapRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public BitmapRequestOptions lock() {
        // Freezes the options against further changes. Returning this directly replaces the cast
        // the other overrides use.
        super.lock();
        return this;
    }

    @Override
    public BitmapRequestOptions optionalCenterCrop() {
        return (BitmapRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public BitmapRequestOptions optionalCenterInside() {
        return (BitmapRequestOptions) super.optionalCenterInside();
    }

    @Override
    public BitmapRequestOptions optionalFitCenter() {
        return (BitmapRequestOptions) super.optionalFitCenter();
    }
}
