/*
 * Builds and launches Matisse gallery pickers for PNG/JPEG pictures or MP4 videos, started from an
 * Activity or a Fragment with the caller's requestCode. Each method chains one Matisse builder: it
 * sets the MIME types, adds a filter, sets the grid and selection limits, sets Glide as the image
 * engine and ends with forResult. The filter turns each gallery item's content URI into a file
 * path and rejects items whose file does not exist. Picture pickers can also offer a camera entry
 * whose FileProvider authority is built from the package name.
 */
package com.jalvetec.lib.utils

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item
import com.zhihu.matisse.internal.utils.PathUtils
import java.io.File

object MatisseUtils {
    /**
     * count sets the selection limit and whether badges are numbered. With the default count of 1
     * the picker is single-choice and countable is false, so items show no numbered order badges.
     * Capture is on by default.
     */
    fun selectPicture(activity: Activity, requestCode: Int, needCapture: Boolean = true, count: Int = 1) {
        Matisse.from(activity)
                .choose(MimeType.of(MimeType.PNG, MimeType.JPEG))
                .addFilter(object : Filter() {
                    // Limits this filter to PNG and JPEG items, so other types never reach filter
                    // below.
                    override fun constraintTypes(): MutableSet<MimeType> = mutableSetOf(MimeType.PNG, MimeType.JPEG)
                    // Returning null accepts the item. A null item, or a content URI whose
                    // resolved path has no file on disk, gets an IncapableCause carrying the shown
                    // message, so the item cannot be selected.
                    override fun filter(context: Context?, item: Item?): IncapableCause? = if (item != null && File(PathUtils.getPath(context, item.contentUri)).exists()) null else IncapableCause("图片为空")
                })
                .showSingleMediaType(true)
                .showPreview(false)
                .countable(count > 1)
                .spanCount(4)
                .maxSelectable(count)
                .imageEngine(GlideEngine())
                .apply {
                    // The camera entry needs a FileProvider declared with the authority
                    // "<package>.fileProvider". For example, package com.example.app gives
                    // com.example.app.fileProvider.
                    if (needCapture) {
                        capture(true)
                        captureStrategy(CaptureStrategy(true, "${activity.packageName}.fileProvider"))
                    }
                }
                .forResult(requestCode)
    }

    /**
     * Same configuration as the Activity overload, but Matisse is started from the fragment, so
     * the result is delivered to it.
     */
    fun selectPicture(fragment: Fragment, requestCode: Int, needCapture: Boolean = true, count: Int = 1) {
        Matisse.from(fragment)
                .choose(MimeType.of(MimeType.PNG, MimeType.JPEG))
                .addFilter(object : Filter() {
                    override fun constraintTypes(): MutableSet<MimeType> = mutableSetOf(MimeType.PNG, MimeType.JPEG)
                    override fun filter(context: Context?, item: Item?): IncapableCause? = if (item != null && File(PathUtils.getPath(context, item.contentUri)).exists()) null else IncapableCause("图片为空")
                })
                .showSingleMediaType(true)
                .showPreview(false)
                .countable(count > 1)
                .spanCount(4)
                .maxSelectable(count)
                .imageEngine(GlideEngine())
                .apply {
                    if (needCapture) {
                        capture(true)
                        // The package name is read through the fragment's host activity.
                        captureStrategy(CaptureStrategy(true, "${fragment.activity?.packageName}.fileProvider"))
                    }
                }
                .forResult(requestCode)
    }

    /**
     * Limits are passed per media type. Videos, the only type chosen here, get count, and images
     * get 1.
     */
    fun selectVideo(activity: Activity, requestCode: Int, count: Int = 1) {
        // Unlike the picture pickers, this one never offers camera capture and sets no separate
        // maxSelectable.
        Matisse.from(activity)
                .choose(MimeType.of(MimeType.MP4))
                .addFilter(object : Filter() {
                    override fun constraintTypes(): MutableSet<MimeType> = mutableSetOf(MimeType.MP4)
                    // Same existence check as the picture filter, restricted to MP4 items and with
                    // its own rejection message.
                    override fun filter(context: Context?, item: Item?): IncapableCause? = if (item != null && File(PathUtils.getPath(context, item.contentUri)).exists()) null else IncapableCause("视频为空")
                })
                .showSingleMediaType(true)
                .maxSelectablePerMediaType(1, count)
                .showPreview(false)
                .countable(count > 1)
                .spanCount(4)
                .imageEngine(GlideEngine())
                .forResult(requestCode)
    }
}
