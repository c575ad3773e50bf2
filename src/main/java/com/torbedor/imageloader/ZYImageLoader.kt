package com.torbedor.imageloader

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads a picture from a url into an ImageView (nothing happens for an empty url). */
object ZYImageLoader {

    @JvmStatic
    fun loadImage(view: ImageView?, url: String?) {
        if (view == null || url.isNullOrEmpty()) return
        Glide.with(view).load(url).into(view)
    }
}
