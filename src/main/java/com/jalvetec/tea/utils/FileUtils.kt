/*
 * Recursive helpers that total or delete a directory tree, each with a Context-taking wrapper for
 * Java callers.
 */
package com.jalvetec.tea.utils

import android.content.Context
import java.io.File

fun Context.getFolderSize(file: File): Long {
    var size: Long = 0
    try {
        // A plain file has no listing, so passing one yields 0 rather than its length.
        file.listFiles()?.forEach{ fileItem ->
            size = if (fileItem.isDirectory) {
                size + getFolderSize(fileItem)
            } else {
                size + fileItem.length()
            }
        }
    } catch (e: Exception) {
    }
    return size
}

/**
 * The extension compiles to the same static signature, so a distinct JVM name avoids a clash.
 */
@JvmName("getFolderSizeOf")
fun getFolderSize(context: Context, file: File) = context.getFolderSize(file)

/**
 * 删除目录缓存
 * @param file
 * @return
 */
fun Context.deleteFileCache(file: File): Boolean? {
    // Children are deleted first because a non-empty directory cannot be. The first failure stops
    // the walk and leaves earlier deletions in place.
    if (file.isDirectory) {
        file.list()?.forEach{ children ->
            if (!deleteFileCache(File(file,children))!!) {
                return false
            }
        }
    }
    return file.delete()
}

@JvmName("deleteFileCacheOf")
fun deleteFileCache(context: Context, file: File) = context.deleteFileCache(file)
