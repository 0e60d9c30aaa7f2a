/*
 * Gathers image helpers, most built on the app context from Utils.getApp() and on the MediaStore.
 * For the camera, getTakePictureIntent writes to takePictureFile, and file2Base64 later encodes
 * the compressed photo as a data URI. getImagePath turns album picks into readable paths, and the
 * remaining helpers save, encode and download images.
 */
package com.brinevex.manage.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.Utils
import com.brinevex.manage.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 图片相关工具
 */
object ImageUtil {

    //与 manifest 中 MyFileProvider 的 authorities 一致
    private const val FILE_PROVIDER_AUTHORITY = "com.brinevex.manage.fileprovider"

    //拍照保存路径：应用外部缓存目录下的 tmp.jpg（设备上即 /sdcard/Android/data/com.brinevex.manage/cache/tmp.jpg），
    //WebActivity 拍照后从这里压缩
    val takePictureFile: File get() = File(Utils.getApp().externalCacheDir, "tmp.jpg")

    /**
     * Only file2Base64 adds this prefix; base642file and SystemUtil.base64toBitmap strip
     * everything up to "base64,", so both accept its output.
     */
    private const val JPEG_BASE64_PREFIX = "data:image/jpeg;base64,"

    /**
     * 孩子默认头像：sex "1" 男孩，"0" 女孩，其他为通用默认头像
     */
    fun getChildDefaultAvatar(sex: String?): Int = when (sex) {
        "1" -> R.drawable.widget_avatar_boy
        "0" -> R.drawable.widget_avatar_girl
        else -> R.mipmap.nav_drawer_avatar
    }

    /**
     * 相册选择返回的图片 Uri 转为文件路径；取不到媒体库路径时把图片复制到缓存目录
     */
    fun getImagePath(intent: Intent): String? {
        val uri = intent.data ?: return null
        // A file Uri already carries the path. Other schemes first try the media store's DATA
        // column, whose value is used only if it names an existing file.
        if (uri.scheme == "file") return uri.path
        val context = Utils.getApp()
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) {
                val path = it.getString(0)
                if (!path.isNullOrEmpty() && File(path).exists()) return path
            }
        }
        // This is the fallback when no usable path exists. The stream is copied into the cache
        // directory under a millisecond-stamped name, so each call that gets here writes a new
        // file, and this method does not delete it.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "pick_" + System.currentTimeMillis() + ".jpg")
        input.use { source -> FileOutputStream(file).use { source.copyTo(it) } }
        return file.absolutePath
    }

    /**
     * 拍照 Intent，照片输出到 takePictureFile（Android 7.0 起经由 FileProvider）
     */
    fun getTakePictureIntent(): Intent {
        val file = takePictureFile
        file.parentFile?.mkdirs()
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(Utils.getApp(), FILE_PROVIDER_AUTHORITY, file)
        } else {
            Uri.fromFile(file)
        }
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    }

    /**
     * 文件转 Base64，带 "data:image/jpeg;base64," 前缀
     */
    fun file2Base64(file: File?): String? {
        if (file == null) return null
        // NO_WRAP keeps the Base64 on one line, so it can sit inside a JavaScript string; the
        // whole file is read into memory first.
        return JPEG_BASE64_PREFIX + Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
    }

    /**
     * 文件路径转媒体库的 content Uri，媒体库中没有时插入一条
     */
    fun getImageContentUri(context: Context, path: String?): Uri? {
        if (path == null) return null
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=?",
            arrayOf(path),
            null
        )?.use {
            if (it.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, it.getLong(0).toString())
            }
        }
        // Only files that exist get a new media row, and insert may itself return null.
        if (!File(path).exists()) return null
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DATA, path)
        return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    }

    /**
     * Base64（可带 data:image/...;base64, 前缀）保存为图片并通知相册，返回文件路径；保存失败返回 null
     */
    fun base642file(base64: String): String? {
        // substringAfter returns the whole string when the marker is absent. So
        // "data:image/png;base64,AAAA" becomes "AAAA", and a bare "AAAA" is kept as is.
        val data = base64.substringAfter("base64,")
        return try {
            val bytes = Base64.decode(data, Base64.DEFAULT)
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            dir.mkdirs()
            // The name ends in .jpg whatever image type the bytes hold; the millisecond timestamp
            // keeps successive saves apart.
            val file = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
            file.writeBytes(bytes)
            MediaScannerConnection.scanFile(Utils.getApp(), arrayOf(file.absolutePath), null, null)
            file.absolutePath
        } catch (e: Exception) {
            // Bad Base64 and a failed write both end here as null.
            null
        }
    }

    /**
     * 同步下载图片（在调用线程上执行），失败返回 null
     */
    fun returnBitMap(url: String): Bitmap? {
        return try {
            // On the main thread Android throws NetworkOnMainThreadException here, and the catch
            // turns it into null.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Bitmap 转 Base64（JPEG，无前缀）；bitmap 为 null 时返回 null
     */
    fun bitmapToBase64(bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        val out = ByteArrayOutputStream()
        // Quality 100, no size limit and no data-URI prefix, unlike file2Base64.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
