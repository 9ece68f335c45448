/*
 * Plugs the app's AppStreamGlideModule into Glide by passing option and component setup straight
 * to it. Its request manager factory makes every RequestManager an AppGlideRequests, so the app's
 * own request type is what callers receive.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.zallato.modules.AppGlideRequests;
import com.zallato.modules.AppStreamGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module as Glide looks it up by this name: it applies AppStreamGlideModule and
 * makes every request manager an AppGlideRequests, which AppGlide.with casts to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final AppStreamGlideModule appGlideModule = new AppStreamGlideModule();

    /**
     * The context is not used; the wrapped module is created when the fields are initialised.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No module classes are excluded from loading.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each manager Glide builds through this factory is an AppGlideRequests made from the same
        // glide, lifecycle, tree node and context.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new AppGlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
