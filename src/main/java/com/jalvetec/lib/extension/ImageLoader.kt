/*
 * Extension functions on ImageView that load an image from any source Glide accepts into the view,
 * each with its own scaling or shape transform. All of them except loadImage follow one rule for
 * placeholder and error images. An explicit drawable id is used when one is passed. Otherwise the
 * defaults in ImageLoaderConfig are used, but only when its showDefault flag is set. When neither
 * applies, the request has no placeholder or error image. Circle border width and corner radius
 * are given in dp and are converted to pixels through the px extension before the transform is
 * built.
 */
package com.jalvetec.lib.extension

import android.widget.ImageView
import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.jalvetec.lib.widget.image.ImageLoaderConfig
import com.jalvetec.lib.widget.image.transform.CropCircleWithBorderTransformation
import com.jalvetec.lib.widget.image.transform.RoundedCornersTransformation

/**
 * Center-crops the image so it fills the whole view.
 */
fun ImageView.loadCropImage(src: Any, @DrawableRes placeholder: Int? = null, @DrawableRes error: Int? = null) {
    Glide.with(this)
            .asDrawable()
            .centerCrop()
            .load(src).apply {
                // placeholder() returns the non-null builder, so the run branch is reached only
                // when no id was passed.
                placeholder?.let {
                    placeholder(placeholder)
                } ?: run {
                    if (ImageLoaderConfig.showDefault) {
                        placeholder(ImageLoaderConfig.placeholder)
                    }
                }
                error?.let {
                    error(error)
                } ?: run {
                    if (ImageLoaderConfig.showDefault) {
                        error(ImageLoaderConfig.error)
                    }
                }
            }
            .into(this)
}

/**
 * Scales the image to fit inside the view without cropping, keeping its aspect ratio.
 */
fun ImageView.loadCenterImage(src: Any, @DrawableRes placeholder: Int? = null, @DrawableRes error: Int? = null) {
    Glide.with(this)
            .asDrawable()
            .fitCenter()
            .load(src).apply {
                placeholder?.let {
                    placeholder(placeholder)
                } ?: run {
                    if (ImageLoaderConfig.showDefault) {
                        placeholder(ImageLoaderConfig.placeholder)
                    }
                }
                error?.let {
                    error(error)
                } ?: run {
                    if (ImageLoaderConfig.showDefault) {
                        error(ImageLoaderConfig.error)
                    }
                }
            }
            .into(this)
}

/**
 * Decodes the source as a GIF and center-crops it, so animated sources play in the view.
 */
fun ImageView.loadGif(src: Any, @DrawableRes placeholder: Int? = null, @DrawableRes error: Int? = null) {
    Glide.with(this)
            .asGif()
            .centerCrop()
            .load(src).apply {
                placeholder?.let {
                    placeholder(placeholder)
                } ?: run {
                    if (ImageLoaderConfig.showDefault) {
                        placeholder(ImageLoaderConfig.placeholder)
                    }
                }
                error?.let {
                    error(error)
                } ?: run {
                    if (ImageLoaderConfig.showDefault) {
                        error(ImageLoaderConfig.error)
                    }
                }
            }
            .into(this)
}


/**
 * borderSize is converted from dp before the transformation receives it, so 2 at density 3 becomes
 * 6 pixels. borderColor is passed through unchanged.
 */
fun ImageView.loadCircleImage(src: Any, borderSize: Int = 0, borderColor: Int = 0, @DrawableRes placeholder: Int? = null, @DrawableRes error: Int? = null) {
    Glide.with(this)
            .asDrawable()
            .transform(CropCircleWithBorderTransformation(borderSize.px, borderColor))
            .load(src)
            .apply {
                placeholder?.let {
                    placeholder(placeholder)
                } ?: run {
                    if (ImageLoaderConfig.showDefault) {
                        placeholder(ImageLoaderConfig.placeholder)
                    }
                }
                error?.let {
                    error(error)
                } ?: run {
                    if (ImageLoaderConfig.showDefault) {
                        error(ImageLoaderConfig.error)
                    }
                }
            }.into(this)
}

/**
 * Loads with fitCenter and sets no placeholder or error drawable, not even the configured
 * defaults.
 */
fun ImageView.loadImage(src: Any) {
    Glide.with(this)
            .asDrawable()
            .fitCenter()
            .load(src)
            .into(this)
}


/**
 * MultiTransformation applies its transforms in order: the image is first center-cropped, then its
 * corners are rounded. The default radius of 5 dp at density 2 gives 10 pixels. The 0 beside it is
 * handed to RoundedCornersTransformation as given. Unlike the other loaders, this one sets the
 * placeholder and error options before load(src).
 */
fun ImageView.loadRoundImage(src: Any, radius: Int = 5, cornerType: RoundedCornersTransformation.CornerType = RoundedCornersTransformation.CornerType.ALL, @DrawableRes placeholder: Int? = null, @DrawableRes error: Int? = null) {
    Glide.with(this)
            .asDrawable()
            .transform(MultiTransformation((CenterCrop()), (RoundedCornersTransformation(radius.px, 0, cornerType))))
            .apply {
                placeholder?.let {
                    placeholder(placeholder)
                } ?: run {
                    if (ImageLoaderConfig.showDefault) {
                        placeholder(ImageLoaderConfig.placeholder)
                    }
                }
                error?.let {
                    error(error)
                } ?: run {
                    if (ImageLoaderConfig.showDefault) {
                        error(ImageLoaderConfig.error)
                    }
                }
            }
            .load(src)
            .into(this)
}
