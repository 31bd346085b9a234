/*
 * Converts dp and sp values to pixels, rounding half up, and encodes bitmaps as JPEG bytes.
 */
package com.jalvetec.lib.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object ScreenUtil {
    /**
     * Adding 0.5 before truncating rounds the result: 10 dp at density 2.75 gives 27.5 + 0.5,
     * which becomes 28.
     */
    fun dip(context: Context, value: Int): Int =
        (value * context.resources.displayMetrics.density + 0.5f).toInt()

    fun sp(context: Context, value: Int): Int =
        (value * context.resources.displayMetrics.scaledDensity + 0.5f).toInt()

    fun bitmapToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, output)
        // Recycling comes after compress, because by then output already holds the bytes.
        if (needRecycle) bmp.recycle()
        return output.toByteArray()
    }
}
