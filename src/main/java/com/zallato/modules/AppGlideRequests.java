package com.zallato.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out {@link AppGlideRequest} builders and wraps plain request
 * options in {@link AppRequestOptions}.
 */
public class AppGlideRequests extends RequestManager {
    public AppGlideRequests(@NonNull com.bumptech.glide.Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public AppGlideRequest<Drawable> asDrawable() {
        return (AppGlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public AppGlideRequest<Drawable> load(@Nullable String model) {
        // A null model is accepted and passed on.
        return (AppGlideRequest<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public AppGlideRequest<Bitmap> asBitmap() {
        return (AppGlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // Plain options are wrapped so the options this manager stores are always
        // AppRequestOptions; an AppRequestOptions instance is passed through as is.
        if (!(toSet instanceof AppRequestOptions)) {
            toSet = new AppRequestOptions().apply(toSet);
        }
        super.setRequestOptions(toSet);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> AppGlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builders made here are AppGlideRequest instances; the casts in asDrawable(), asBitmap() and load
        // need super to return such a builder.
        return new AppGlideRequest<>(glide, this, resourceClass, context);
    }
}
