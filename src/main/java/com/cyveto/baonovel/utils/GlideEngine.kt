/*
 * Lets the picture picker library draw thumbnails and previews through Glide. As a Kotlin object
 * it is a single shared instance, and createGlideEngine hands out that same instance. The preview
 * path reports loading to the picker's callback, then sends the decoded bitmap to whichever of two
 * views suits its shape.
 */
package com.cyveto.baonovel.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.ImageViewState
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/** PictureSelector's image loading, done with Glide. */
object GlideEngine : ImageEngine {

    fun createGlideEngine(): GlideEngine = this

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /** Preview of a remote image: a long image goes to longImageView, any other to imageView. */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView, callback: OnImageCompleteCallback?
    ) {
        // setResource clears the loading state before its null check, so an empty result still
        // stops the spinner.
        callback?.onShowLoading()
        Glide.with(context).asBitmap().load(url).into(object : ImageViewTarget<Bitmap>(imageView) {
            override fun setResource(resource: Bitmap?) {
                callback?.onHideLoading()
                if (resource == null) return
                // MediaUtils decides from width and height alone, and exactly one of the two views
                // is left visible.
                val isLong = MediaUtils.isLongImg(resource.width, resource.height)
                longImageView.visibility = if (isLong) View.VISIBLE else View.GONE
                imageView.visibility = if (isLong) View.GONE else View.VISIBLE
                if (isLong) {
                    longImageView.setImage(ImageSource.cachedBitmap(resource), ImageViewState(0f, PointF(0f, 0f), 0))
                } else {
                    imageView.setImageBitmap(resource)
                }
            }
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // asBitmap shows an animated file as one still frame, and override(180) requests a 180 x
        // 180 load before centerCrop.
        Glide.with(context).asBitmap().load(url).override(180).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Grid cells load at 200 x 200 and keep animation because asBitmap is not used.
        Glide.with(context).load(url).override(200).centerCrop().into(imageView)
    }
}
