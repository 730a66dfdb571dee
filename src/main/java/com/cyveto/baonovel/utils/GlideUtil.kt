/*
 * Thin Glide wrappers, where Glide.with(imageView) ties each request to the lifecycle of the
 * view's screen.
 */
package com.cyveto.baonovel.utils

import android.widget.ImageView
import com.bumptech.glide.Glide

object GlideUtil {

    fun loadImage(url: String?, imageView: ImageView) {
        Glide.with(imageView).load(url).into(imageView)
    }

    /** Loads the image at no more than size x size pixels. */
    fun loadSizeImage(url: String?, imageView: ImageView, size: Int) {
        Glide.with(imageView).load(url).override(size).into(imageView)
    }
}
