// Stand-in for zxing-lite 1.x (com.king.zxing.util.CodeUtils), not served: decodes a QR code from an image file with zxing core.
package com.king.zxing.util

import android.graphics.BitmapFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

object CodeUtils {

    private const val MAX_SIDE = 2048

    /** The QR code's text in the image at bitmapPath, or null when there is no image or no code. */
    @JvmStatic
    fun parseQRCode(bitmapPath: String?): String? {
        if (bitmapPath.isNullOrEmpty()) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(bitmapPath, bounds)
        var sampleSize = 1
        while (bounds.outWidth / sampleSize > MAX_SIDE || bounds.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        val bitmap = BitmapFactory.decodeFile(
            bitmapPath,
            BitmapFactory.Options().apply { inSampleSize = sampleSize }
        ) ?: return null
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val hints = mapOf(
            DecodeHintType.TRY_HARDER to true,
            DecodeHintType.CHARACTER_SET to "UTF-8"
        )
        return try {
            QRCodeReader().decode(
                BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels))),
                hints
            ).text
        } catch (e: ReaderException) {
            null
        }
    }
}
