package com.ixderex.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point for image loading. Hands on to Glide's own request manager: the project has no
 * generated Glide module, so Glide.with never returns a GlideRequests.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
