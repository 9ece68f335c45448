package com.zallato.modules;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.m_2;
import com.bumptech.glide.load.n.j_2;
import com.bumptech.glide.load.p.d.l_2;
import com.bumptech.glide.s.g_2;

/**
 * Glide request options whose chained calls return {@link AppRequestOptions}.
 */
public final class AppRequestOptions extends g_2 implements Cloneable {
    /**
     * Each override here passes straight to super and casts the result, so chained calls keep the
     * AppRequestOptions type; the cast throws ClassCastException if super returns another options
     * type.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions e(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.e(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions f(@NonNull j_2 diskCacheStrategy) {
        return (AppRequestOptions) super.f(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions g(@NonNull l_2 downsampleStrategy) {
        return (AppRequestOptions) super.g(downsampleStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions h(@DrawableRes int placeholderId) {
        return (AppRequestOptions) super.h(placeholderId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions Y() {
        // Returns this rather than the result of super.Y(), so callers always get this same
        // instance back.
        super.Y();
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions Z() {
        return (AppRequestOptions) super.Z();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a0() {
        return (AppRequestOptions) super.a0();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions b0() {
        return (AppRequestOptions) super.b0();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions e0(int width, int height) {
        return (AppRequestOptions) super.e0(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions f0(@NonNull h_2 priority) {
        return (AppRequestOptions) super.f0(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> AppRequestOptions n0(@NonNull com.bumptech.glide.load.h_2<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.n0(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions o0(@NonNull com.bumptech.glide.load.g_2 signature) {
        return (AppRequestOptions) super.o0(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions p0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // FloatRange is only a lint check; nothing here rejects a multiplier outside 0.0 to 1.0.
        return (AppRequestOptions) super.p0(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions q0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.q0(skipMemoryCache);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions r0(@NonNull m_2<Bitmap> transformation) {
        return (AppRequestOptions) super.r0(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions v0(boolean toggle) {
        return (AppRequestOptions) super.v0(toggle);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions b(@NonNull com.bumptech.glide.s.a<?> other) {
        // Options of any subtype are accepted as input, but the result is still cast to
        // AppRequestOptions; AppGlideRequests.u relies on this when it wraps plain options.
        return (AppRequestOptions) super.b(other);
    }
}
