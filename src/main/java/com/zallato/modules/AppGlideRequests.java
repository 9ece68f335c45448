package com.zallato.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.m_2;
import com.bumptech.glide.manager.l_2;
import com.bumptech.glide.manager.r;
import com.bumptech.glide.s.g_2;

/**
 * Request manager that hands out {@link AppGlideRequest} builders and wraps plain request
 * options in {@link AppRequestOptions}.
 */
public class AppGlideRequests extends m_2 {
    public AppGlideRequests(@NonNull com.bumptech.glide.c_2 glide, @NonNull l_2 lifecycle, @NonNull r treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public AppGlideRequest<Drawable> k() {
        return (AppGlideRequest<Drawable>) super.k();
    }

    @NonNull
    @CheckResult
    public AppGlideRequest<Drawable> loadPath(@Nullable String model) {
        // A named entry over super.p(model); a null model is accepted and passed on.
        return (AppGlideRequest<Drawable>) super.p(model);
    }

    @NonNull
    @CheckResult
    @Override
    public AppGlideRequest<Bitmap> e() {
        return (AppGlideRequest<Bitmap>) super.e();
    }

    @Override
    protected void u(@NonNull g_2 toSet) {
        // Plain options are wrapped so the options this manager stores are always
        // AppRequestOptions; an AppRequestOptions instance is passed through as is.
        if (!(toSet instanceof AppRequestOptions)) {
            toSet = new AppRequestOptions().b(toSet);
        }
        super.u(toSet);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> AppGlideRequest<ResourceType> b(@NonNull Class<ResourceType> resourceClass) {
        // Builders made here are AppGlideRequest instances; the casts in k(), e() and loadPath
        // need super to return such a builder.
        return new AppGlideRequest<>(d, this, resourceClass, e);
    }
}
