/*
 * Glide request manager that hands out TypedRequestBuilder builders and keeps its default options
 * as BitmapRequestOptions. The as method is where builders are made, and asBitmap, asDrawable and
 * the load overloads in RequestManager build through it. That is why their results can be cast to
 * TypedRequestBuilder.
 */
package com.zenberen.wageplus.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class CustomRequestManager extends RequestManager {
	public CustomRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
		super(glide, lifecycle, requestManagerTreeNode, context);
	}

	@Override
	public <ResourceType> TypedRequestBuilder<ResourceType> as(Class<ResourceType> cls) {
		return new TypedRequestBuilder(this.glide, this, cls, this.context);
	}

	@Override
	public TypedRequestBuilder<Bitmap> asBitmap() {
		return (TypedRequestBuilder) super.asBitmap();
	}

	@Override
	public TypedRequestBuilder<Drawable> asDrawable() {
		return (TypedRequestBuilder) super.asDrawable();
	}

	@Override
	public TypedRequestBuilder<Drawable> load(Integer resourceId) {
		return (TypedRequestBuilder) super.load(resourceId);
	}

	@Override
	public TypedRequestBuilder<Drawable> load(byte[] bytes) {
		return (TypedRequestBuilder) super.load(bytes);
	}

	@Override
	protected void setRequestOptions(RequestOptions requestOptions) {
		// Options of any other type are copied into a fresh BitmapRequestOptions, so the stored
		// defaults always have the subtype. Options already of that type are kept as given.
		if (!(requestOptions instanceof BitmapRequestOptions)) {
			requestOptions = new BitmapRequestOptions().apply(requestOptions);
		}
		super.setRequestOptions(requestOptions);
	}
}
