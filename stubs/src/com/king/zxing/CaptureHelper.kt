// Stand-in for zxing-lite 1.x (com.king.zxing), not served: no camera here, the host hands frames in (onFrame), decoded with zxing core.
package com.king.zxing

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Vibrator
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

class CaptureHelper(
    private val activity: Activity,
    surfaceView: SurfaceView,
    viewfinderView: ViewfinderView,
    ivTorch: View?
) {
    private var onCaptureCallback: OnCaptureCallback? = null
    private var isVibrate = false
    private var formats: Collection<BarcodeFormat>? = null

    /** Frames are decoded only while resumed and until a code is found; restartPreviewAndDecode resumes. */
    private var resumed = false
    private var decoding = true

    fun setOnCaptureCallback(callback: OnCaptureCallback): CaptureHelper {
        onCaptureCallback = callback
        return this
    }

    fun onCreate() {
        decoding = true
    }

    fun vibrate(vibrate: Boolean): CaptureHelper {
        isVibrate = vibrate
        return this
    }

    fun decodeFormats(decodeFormats: Collection<BarcodeFormat>): CaptureHelper {
        formats = decodeFormats
        return this
    }

    fun onResume() {
        resumed = true
    }

    fun onPause() {
        resumed = false
    }

    fun onDestroy() {
        resumed = false
        onCaptureCallback = null
    }

    /** Zooming the camera by touch has nothing to act on here. */
    fun onTouchEvent(event: MotionEvent): Boolean = false

    fun restartPreviewAndDecode() {
        decoding = true
    }

    /**
     * The host's part: one camera frame. Decodes it with the formats set by decodeFormats; on a hit
     * decoding stops until restartPreviewAndDecode(), the phone vibrates if asked, and the text goes
     * to OnCaptureCallback.onResultCallback. Returns true when the frame held a code and was reported.
     */
    fun onFrame(bitmap: Bitmap): Boolean {
        if (!resumed || !decoding) return false
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val hints = HashMap<DecodeHintType, Any>()
        formats?.let { hints[DecodeHintType.POSSIBLE_FORMATS] = it }
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        val reader = MultiFormatReader()
        reader.setHints(hints)
        val text = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))).text
        } catch (e: ReaderException) {
            return false
        } finally {
            reader.reset()
        }
        decoding = false
        if (isVibrate) {
            @Suppress("DEPRECATION")
            (activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(200L)
        }
        onCaptureCallback?.onResultCallback(text)
        return true
    }
}
