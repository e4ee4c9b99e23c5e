package com.zenberen.wageplus.others;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.g_2;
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
    public BitmapRequestOptions c0(g_2 value) {
        return (BitmapRequestOptions) super.c0(value);
    }

    @Override
    public BitmapRequestOptions sizeMultiplier(float multiplier) {
        return (BitmapRequestOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public BitmapRequestOptions f0(boolean flag) {
        return (BitmapRequestOptions) super.f0(flag);
    }

    @Override
    public BitmapRequestOptions g0(Transformation<Bitmap> transformation) {
        return (BitmapRequestOptions) super.g0(transformation);
    }

    @Override
    public BitmapRequestOptions k0(boolean flag) {
        return (BitmapRequestOptions) super.k0(flag);
    }

    @Override
    public BitmapRequestOptions apply(BaseRequestOptions<?> requestOptions) {
        return (BitmapRequestOptions) super.apply(requestOptions);
    }

    @Override
    public BitmapRequestOptions b() {
        return (BitmapRequestOptions) super.b();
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
    public BitmapRequestOptions N() {
        super.N();
        return this;
    }

    @Override
    public BitmapRequestOptions P() {
        return (BitmapRequestOptions) super.P();
    }

    @Override
    public BitmapRequestOptions Q() {
        return (BitmapRequestOptions) super.Q();
    }

    @Override
    public BitmapRequestOptions R() {
        return (BitmapRequestOptions) super.R();
    }
}
