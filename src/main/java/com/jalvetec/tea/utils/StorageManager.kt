/*
 * Holds the app's documents directory. init chooses the external files Documents folder, falls
 * back to files/Documents inside internal storage, and creates the folder. The other two calls
 * need init to have run first.
 */
package com.jalvetec.tea.utils

import android.app.Application
import android.os.Environment
import java.io.File

/**
 * 应用文档目录
 */
object StorageManager {
    private lateinit var docPath: File

    fun init(app: Application) {
        docPath = app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            ?: File(app.filesDir, Environment.DIRECTORY_DOCUMENTS)
        docPath.mkdirs()
    }

    fun isDocPathAvailable(): Boolean = docPath.isDirectory && docPath.canWrite()

    fun getDocPath(): String = docPath.path
}
