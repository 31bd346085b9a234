/*
 * A Glide transformation that crops the bitmap to a circle and, when borderSize is above 0, draws
 * a ring of borderColor inside its edge. The disk cache key comes from the data class's toString,
 * so it changes with both borderSize and borderColor.
 */
package com.jalvetec.lib.widget.image.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * 圆形裁剪，可带边框
 */
data class CropCircleWithBorderTransformation(private val borderSize: Int, private val borderColor: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        if (borderSize > 0) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = borderSize.toFloat()
                color = borderColor
            }
            val radius = bitmap.width / 2f
            // A stroke is centred on its path, so the radius is reduced by half the border to keep
            // the ring inside the bitmap: width 100 with border 4 draws at radius 48, covering 46
            // to 50.
            Canvas(bitmap).drawCircle(radius, radius, radius - borderSize / 2f, paint)
        }
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(toString().toByteArray())
    }
}
