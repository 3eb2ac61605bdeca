/*
 * Shows long images by letting Glide download the file to its cache and handing the local file to
 * SubsamplingScaleImageView, which decodes it in tiles instead of as one large bitmap.
 */
package com.priritro.appstore.phone.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import java.io.File

object ImageLoader {
    /** Downloads the long image at url and shows it, tiled, in view. */
    fun load(context: Context, url: String?, view: SubsamplingScaleImageView) {
        // The download is tied to context's lifecycle; a clear does nothing to the view, and no
        // failure handler is set, so a failed download leaves the view as it was.
        Glide.with(context).downloadOnly().load(url).into(object : CustomTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                view.setImage(ImageSource.uri(Uri.fromFile(resource)))
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
