/*
 * Formats server timestamps and durations for display, reports build information, and converts
 * between Base64, Bitmaps and bytes. Both time formatters go through parse and fall back to the
 * raw text when parsing fails.
 */
package com.brinevex.manage.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 系统信息、时间格式化和图片转换
 */
object SystemUtil {

    //服务器时间格式，如 "2022-07-11 14:44:12"
    private const val SERVER_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /**
     * 实时动态卡片的时间：1 分钟内"刚刚"，今天"HH:mm"，昨天"昨天 HH:mm"，更早"MM-dd HH:mm"
     * 无法解析时原样返回。
     */
    fun getMyData(time: String): String {
        val date = parse(time) ?: return time
        val now = System.currentTimeMillis()
        // Only the past minute counts: a time 38 s ago gives 38000, which is inside 0 until 60000,
        // so the result is "刚刚". A future time gives a negative gap and falls through to the day
        // checks.
        if (now - date.time in 0 until 60 * 1000L) return "刚刚"
        val day = Calendar.getInstance().apply { this.time = date }
        val today = Calendar.getInstance()
        // add on DAY_OF_YEAR rolls across year boundaries, so on 1 January "yesterday" is 31
        // December of the year before; sameDay compares the year as well.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        val hm = SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
        return when {
            sameDay(day, today) -> hm
            sameDay(day, yesterday) -> "昨天 $hm"
            else -> SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date)
        }
    }

    /**
     * 时间轴上的时刻"HH:mm"；无法解析时原样返回
     */
    fun getMyDateLine(time: String): String {
        val date = parse(time) ?: return time
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)
    }

    /**
     * 使用时长（毫秒）转"HH:mm:ss"
     */
    fun stampToDate(ms: Long): String {
        val seconds = ms / 1000
        // Example: 3725000 ms is 3725 s, giving 01:02:05. Hours do not wrap, so 90000000 ms gives
        // 25:00:00.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }

    fun getSystemVersion(): String = Build.VERSION.RELEASE

    fun getDeviceBrand(): String = Build.BRAND

    /**
     * Base64（可带 data:image/...;base64, 前缀）转 Bitmap；解码失败返回 null
     */
    fun base64toBitmap(base64: String): Bitmap? {
        return try {
            // Only bad Base64 is caught; bytes that are not an image make decodeByteArray return
            // null.
            val bytes = Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * Bitmap 压缩为 JPEG 字节，降低质量直到小于 128KB（微信缩略图的上限）；bitmap 为 null 时返回空数组
     */
    fun bitmapToByte(bitmap: Bitmap?): ByteArray {
        if (bitmap == null) return ByteArray(0)
        var quality = 100
        var bytes: ByteArray
        // Tries quality 100, 90, … down to 10, at most ten passes, and returns the last attempt
        // even if it is still over 128 KB. For example, sizes of 300 KB, 150 KB and 110 KB stop at
        // quality 80.
        do {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            bytes = out.toByteArray()
            quality -= 10
        } while (bytes.size > 128 * 1024 && quality > 0)
        return bytes
    }

    /**
     * A new SimpleDateFormat on each call avoids sharing that non-thread-safe class.
     */
    private fun parse(time: String): Date? = try {
        SimpleDateFormat(SERVER_TIME_PATTERN, Locale.getDefault()).parse(time)
    } catch (e: ParseException) {
        null
    }

    private fun sameDay(a: Calendar, b: Calendar): Boolean =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
