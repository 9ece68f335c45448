package com.zallato.modules;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.h_2;
import com.bumptech.glide.l_2;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.n.j_2;
import com.bumptech.glide.m_2;
import com.bumptech.glide.n_2;
import com.bumptech.glide.s.f_2;

/**
 * Glide request builder whose chained calls return {@link AppGlideRequest}.
 */
public class AppGlideRequest<TranscodeType> extends l_2<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in this package creates these builders; AppGlideRequests.b
     * does so with its own fields.
     */
    AppGlideRequest(com.bumptech.glide.c_2 glide, m_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Like every override in this class, this only narrows the return type so chains keep
     * AppGlideRequest; a ClassCastException follows if super returns a different builder type.
     */
    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> w0(f_2<TranscodeType> transitionOptions) {
        return (AppGlideRequest<TranscodeType>) super.w0(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> b(com.bumptech.glide.s.a<?> other) {
        return (AppGlideRequest<TranscodeType>) super.b(other);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> clone() {
        return (AppGlideRequest<TranscodeType>) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> e(Class<?> resourceClass) {
        return (AppGlideRequest<TranscodeType>) super.e(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> f(j_2 diskCacheStrategy) {
        return (AppGlideRequest<TranscodeType>) super.f(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> g(com.bumptech.glide.load.p.d.l_2 downsampleStrategy) {
        return (AppGlideRequest<TranscodeType>) super.g(downsampleStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> h(int resourceId) {
        return (AppGlideRequest<TranscodeType>) super.h(resourceId);
    }

    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> cloneAsRequest() {
        // Exposes super.j() under a readable name; the cast assumes j() returns a builder of this
        // same class.
        return (AppGlideRequest<TranscodeType>) super.j();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> J0(f_2<TranscodeType> transitionOptions) {
        return (AppGlideRequest<TranscodeType>) super.J0(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> K0(@Nullable Object model) {
        // A null model is passed on unchanged; how it loads is left to the base builder.
        return (AppGlideRequest<TranscodeType>) super.K0(model);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> L0(@Nullable String model) {
        return (AppGlideRequest<TranscodeType>) super.L0(model);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> Y() {
        super.Y();
        // Returns this rather than the result of super.Y(), so the same builder instance continues
        // the chain.
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> Z() {
        return (AppGlideRequest<TranscodeType>) super.Z();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> a0() {
        return (AppGlideRequest<TranscodeType>) super.a0();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> b0() {
        return (AppGlideRequest<TranscodeType>) super.b0();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> e0(int width, int height) {
        return (AppGlideRequest<TranscodeType>) super.e0(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> f0(@NonNull h_2 priority) {
        return (AppGlideRequest<TranscodeType>) super.f0(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> AppGlideRequest<TranscodeType> n0(@NonNull com.bumptech.glide.load.h_2<Y> option, @NonNull Y value) {
        return (AppGlideRequest<TranscodeType>) super.n0(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> o0(@NonNull g_2 signature) {
        return (AppGlideRequest<TranscodeType>) super.o0(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> p0(float sizeMultiplier) {
        // Unlike the options class, no FloatRange is declared here, and neither class checks the
        // range itself.
        return (AppGlideRequest<TranscodeType>) super.p0(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> q0(boolean skipMemoryCache) {
        return (AppGlideRequest<TranscodeType>) super.q0(skipMemoryCache);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> r0(@NonNull com.bumptech.glide.load.m_2<Bitmap> transformation) {
        return (AppGlideRequest<TranscodeType>) super.r0(transformation);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> O0(@NonNull n_2<?, ? super TranscodeType> transitionOptions) {
        // The cast is unchecked because the transition options are typed against any supertype of
        // TranscodeType, which the compiler cannot verify.
        return (AppGlideRequest<TranscodeType>) super.O0(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> v0(boolean toggle) {
        return (AppGlideRequest<TranscodeType>) super.v0(toggle);
    }
}
