package com.norneno.presentation.utils

import android.content.Context
import android.net.Uri
import com.norneno.domain.helpers.ErrorLogger
import java.io.File

// The pictures the user adds: kept in the cache's images/ folder, which the FileProvider serves (res/xml/file_paths)
object FileUtils {

    fun createImageFile(context: Context): File =
        File.createTempFile("IMG_", ".jpg", File(context.cacheDir, "images").apply { mkdirs() })

    // A copy of the picked picture; null when it can't be read
    fun getFileFromUri(context: Context, uri: Uri): File? = try {
        context.contentResolver.openInputStream(uri)?.use { input ->
            createImageFile(context).also { file -> file.outputStream().use { input.copyTo(it) } }
        }
    } catch (e: Exception) {
        ErrorLogger.log(e)
        null
    }
}
