package com.ixderex.util;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests stores; no options of its own.
 */
public final class GlideOptions extends RequestOptions {
}
