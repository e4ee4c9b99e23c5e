/*
 * Glide request builder whose chainable methods return TypedRequestBuilder, so chains started from
 * CustomRequestManager keep that type to the end. Each override calls the RequestBuilder method
 * and casts its result. The casts hold because those methods return this builder or, for clone, a
 * copy of the same class. The constructor is package-private, and CustomRequestManager.as creates
 * the builders.
 */
package com.zenberen.wageplus.others;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class TypedRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * TranscodeType is the resource class the request produces, such as Bitmap or Drawable, and
     * cls carries that class at run time.
     */
    TypedRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> cls, Context context) {
        super(glide, requestManager, cls, context);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // Adds to any listeners already set rather than replacing them. Returning this avoids a
        // cast.
        super.addListener(requestListener);
        return this;
    }

    @Override
    public TypedRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // Values set in the given options replace this builder's matching values.
        return (TypedRequestBuilder) super.apply(requestOptions);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> clone() {
        // The copy gets its own options, so changing it leaves this builder untouched.
        return (TypedRequestBuilder) super.clone();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> decode(Class<?> cls) {
        return (TypedRequestBuilder) super.decode(cls);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (TypedRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (TypedRequestBuilder) super.downsample(downsampleStrategy);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (TypedRequestBuilder) super.load(resourceId);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> load(Object obj) {
        // General load for any model, such as a file, URI or string. Returning this replaces the
        // cast the other overloads use.
        super.load(obj);
        return this;
    }

    @Override
    public TypedRequestBuilder<TranscodeType> load(byte[] bytes) {
        return (TypedRequestBuilder) super.load(bytes);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (TypedRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> optionalCenterInside() {
        return (TypedRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> optionalFitCenter() {
        return (TypedRequestBuilder) super.optionalFitCenter();
    }

    @Override
    public TypedRequestBuilder<TranscodeType> override(int width, int height) {
        // Fixes the target size in pixels instead of taking it from the view.
        return (TypedRequestBuilder) super.override(width, height);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> priority(Priority priority) {
        return (TypedRequestBuilder) super.priority(priority);
    }

    @Override
    public <Y> TypedRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (TypedRequestBuilder) super.set(option, value);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> signature(Key value) {
        return (TypedRequestBuilder) super.signature(value);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> sizeMultiplier(float multiplier) {
        // Scales the requested size; for example, 0.5 loads at half the target width and height.
        return (TypedRequestBuilder) super.sizeMultiplier(multiplier);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        // Passing true keeps this result out of the memory cache.
        return (TypedRequestBuilder) super.skipMemoryCache(flag);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // Takes a Bitmap transformation whatever TranscodeType is. Glide applies it to the decoded
        // bitmap before transcoding.
        return (TypedRequestBuilder) super.transform(transformation);
    }

    @Override
    public TypedRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (TypedRequestBuilder) super.useAnimationPool(flag);
    }
}
