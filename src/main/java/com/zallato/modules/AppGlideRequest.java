/*
 * Builds Glide image requests whose chained option calls keep the static type AppGlideRequest
 * instead of falling back to RequestBuilder. Each override calls the same RequestBuilder method
 * and casts the returned builder back, so a chain like load, placeholder and override needs no
 * casts from the caller. The builders are created by AppGlideRequests.as. These casts hold only
 * while the superclass hands back a builder of this runtime class. lock is the one override that
 * returns this directly instead of casting.
 */
package com.zallato.modules;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Glide request builder whose chained calls return {@link AppGlideRequest}.
 */
public class AppGlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in this package creates these builders; AppGlideRequests.as
     * does so with its own fields.
     */
    AppGlideRequest(com.bumptech.glide.Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        // All four arguments go straight to RequestBuilder; transcodeClass fixes the resource type
        // the request delivers, for example Drawable from asDrawable or Bitmap from asBitmap.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // Appends to any listeners already set, whereas listener() below replaces them.
        return (AppGlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> other) {
        // Merges every option set in other onto this builder, so an AppRequestOptions or plain
        // RequestOptions instance can be layered onto a request.
        return (AppGlideRequest<TranscodeType>) super.apply(other);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> clone() {
        // The copy keeps the runtime class of this builder, which is why the cast succeeds; later
        // changes to the copy leave the original untouched.
        return (AppGlideRequest<TranscodeType>) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> decode(Class<?> resourceClass) {
        // Restricts decoding to the given resource class before transcoding to TranscodeType.
        return (AppGlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppGlideRequest<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy downsampleStrategy) {
        return (AppGlideRequest<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> placeholder(int resourceId) {
        // Takes a drawable resource id that is displayed while the load is in progress.
        return (AppGlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> autoClone() {
        // The cast assumes autoClone() returns a builder of this same class.
        return (AppGlideRequest<TranscodeType>) super.autoClone();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (AppGlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> load(@Nullable Object model) {
        // Chosen for any model type without a more specific overload; a null model is allowed by
        // the annotation and passed through.
        return (AppGlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> load(@Nullable String model) {
        // String models such as URLs or paths resolve to this overload rather than the Object one.
        return (AppGlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> lock() {
        super.lock();
        // Returns this rather than the result of super.lock(), so the same builder instance continues
        // the chain.
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> optionalCenterCrop() {
        // The optional variants apply the crop only to resource types that support the
        // transformation, instead of failing on other types.
        return (AppGlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> optionalCenterInside() {
        return (AppGlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> optionalFitCenter() {
        return (AppGlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> override(int width, int height) {
        // Width and height are target sizes in pixels and replace the size otherwise taken from
        // the target view.
        return (AppGlideRequest<TranscodeType>) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> priority(@NonNull Priority priority) {
        return (AppGlideRequest<TranscodeType>) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> AppGlideRequest<TranscodeType> set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        // The type parameter Y ties value to the option's own type, so an Option<Integer> only
        // accepts an Integer.
        return (AppGlideRequest<TranscodeType>) super.set(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> signature(@NonNull Key signature) {
        return (AppGlideRequest<TranscodeType>) super.signature(signature);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the target size; for example 0.5 with a 400 by 300 target loads at 200 by 150.
        return (AppGlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (AppGlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (AppGlideRequest<TranscodeType>) super.transform(transformation);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // The wildcard lets transition options written for a supertype of TranscodeType be reused
        // here.
        return (AppGlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public AppGlideRequest<TranscodeType> useAnimationPool(boolean toggle) {
        // Forwards the flag to Glide's option of the same name.
        return (AppGlideRequest<TranscodeType>) super.useAnimationPool(toggle);
    }
}
