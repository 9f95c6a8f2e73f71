/*
 * Wraps Glide requests that load a url into an ImageView, with one resource used as both the
 * placeholder and the error image. Requests can crop to a circle, to rounded corners, or to the
 * image's top part through the private TopCut transformation.
 */
package com.example.vod.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.security.MessageDigest

/** Image loading into views through Glide; a placeholder of 0 means none. */
object GlideHelper {
    @JvmStatic
    fun load(context: Context, imageView: ImageView, url: String?, placeholder: Int) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    @JvmStatic
    @JvmOverloads
    fun loadCircle(context: Context, imageView: ImageView, url: String?, placeholderImage: Int = 0) {
        Glide.with(context).load(url).placeholder(placeholderImage).error(placeholderImage).circleCrop().into(imageView)
    }

    /** Centre-cropped with corners of radiusDp. */
    @JvmStatic
    fun loadRoundedCorner(context: Context, imageView: ImageView, url: String?, radiusDp: Int, placeholder: Int) {
        // CenterCrop runs first, so the corners round the already cropped image.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
            .transform(CenterCrop(), RoundedCorners(AndroidUtilities.dp(radiusDp))).into(imageView)
    }

    /** The image at the view's width, cut to its top heightPx. */
    @JvmStatic
    fun loadTopCut(context: Context, imageView: ImageView, url: String?, placeholder: Int, heightPx: Int) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).transform(TopCut(heightPx)).into(imageView)
    }

    private class TopCut(private val heightPx: Int) : BitmapTransformation() {
        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            // heightPx is in view pixels, so it is scaled by source width over outWidth: a
            // 1000×800 source in a 500 px wide view with heightPx 200 keeps the top 400 rows.
            val height = minOf(toTransform.height, heightPx * toTransform.width / maxOf(1, outWidth))
            // A cut covering the whole height returns the source as it is; the floor of 1 keeps
            // the height from being zero.
            return if (height >= toTransform.height) toTransform else Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, maxOf(1, height))
        }

        /**
         * Glide keys its caches on the transformation, so the key, equals and hashCode all include
         * heightPx to keep different cuts apart.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) = messageDigest.update("TopCut$heightPx".toByteArray())
        override fun equals(other: Any?) = other is TopCut && other.heightPx == heightPx
        override fun hashCode() = heightPx
    }
}
