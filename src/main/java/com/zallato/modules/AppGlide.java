package com.zallato.modules;

import android.content.Context;

/**
 * This class defines the AppGlide retrieval calls
 */
public final class AppGlide {
    public static AppGlideRequests with(Context context) {
        // The cast needs the request manager returned for this context to be an AppGlideRequests.
        return (AppGlideRequests) com.bumptech.glide.Glide.with(context);
    }
}
