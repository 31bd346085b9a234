/*
 * A Glide transformation that paints the source through a bitmap shader into a pooled ARGB bitmap
 * of the same size as the source. Only a rounded rectangle inset by margin is filled, and the
 * pixels outside it stay transparent. The cache key is the data class's toString, which covers
 * radius, margin and cornerType.
 */
package com.jalvetec.lib.widget.image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * 圆角裁剪
 */
data class RoundedCornersTransformation(private val radius: Int, private val margin: Int, private val cornerType: CornerType) : BitmapTransformation() {

    /**
     * ALL is the only value, and it affects the result only through the cache key.
     */
    enum class CornerType { ALL }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // Alpha is turned on so the corners and margin can stay transparent.
        bitmap.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        // A margin of 10 on a 200×100 source gives a rectangle from 10,10 to 190,90.
        val rect = RectF(margin.toFloat(), margin.toFloat(), (width - margin).toFloat(), (height - margin).toFloat())
        Canvas(bitmap).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(toString().toByteArray())
    }
}
