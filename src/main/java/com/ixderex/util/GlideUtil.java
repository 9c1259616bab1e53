/*
 * Builds a Glide load for any model with one of two placeholder images and turns off animated
 * decoding, so GIF sources show as still images.
 */
package com.ixderex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.ixderex.vivancut1.R;

public class GlideUtil {
    public static RequestBuilder<Drawable> GlideWithPlaceHolder(Context context, Object url, boolean isPlaceType){
        // True picks no_preview, false picks no_preview2.
        if(isPlaceType)
        return Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(R.mipmap.no_preview).dontAnimate());
        return Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(R.mipmap.no_preview2).dontAnimate());
    }
}
