// Stand-in for Luban 1.x (top.zibin:Luban), not served: really compresses (sampled decode, JPEG re-encode) on a worker thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class Luban private constructor() {

    class Builder internal constructor(private val context: Context) {
        private var targetDir: String? = null
        private val paths = ArrayList<String>()
        private var predicate: CompressionPredicate? = null
        private var focusAlpha = false
        private var listener: OnCompressListener? = null

        fun setTargetDir(targetDir: String): Builder {
            this.targetDir = targetDir
            return this
        }

        fun load(path: String): Builder {
            paths.add(path)
            return this
        }

        fun filter(predicate: CompressionPredicate): Builder {
            this.predicate = predicate
            return this
        }

        /** true keeps PNG (and its alpha) for the output, false writes JPEG. */
        fun setFocusAlpha(focusAlpha: Boolean): Builder {
            this.focusAlpha = focusAlpha
            return this
        }

        fun setCompressListener(listener: OnCompressListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Each loaded path is compressed on a worker thread; onStart, then onSuccess (one per path)
         * or onError, are called on the main thread. A path the filter rejects is handed back as is.
         */
        fun launch() {
            val handler = Handler(Looper.getMainLooper())
            for (path in paths) {
                handler.post { listener?.onStart() }
                Thread {
                    try {
                        val result = if (predicate?.apply(path) != false) compress(File(path)) else File(path)
                        handler.post { listener?.onSuccess(result) }
                    } catch (e: Throwable) {
                        handler.post { listener?.onError(e) }
                    }
                }.start()
            }
        }

        private fun compress(source: File): File {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(source.absolutePath, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("not an image: $source")
            val bitmap = BitmapFactory.decodeFile(
                source.absolutePath,
                BitmapFactory.Options().apply { inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight) }
            ) ?: throw IOException("cannot decode: $source")
            val png = focusAlpha && bounds.outMimeType == "image/png"
            val dir = File(targetDir ?: context.cacheDir.absolutePath)
            dir.mkdirs()
            val out = File(dir, "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}" + if (png) ".png" else ".jpg")
            FileOutputStream(out).use {
                bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, QUALITY, it)
            }
            bitmap.recycle()
            return out
        }

        /** Halves the image until its long side is at most MAX_LONG_SIDE. */
        private fun sampleSize(width: Int, height: Int): Int {
            var sample = 1
            while (maxOf(width, height) / sample > MAX_LONG_SIDE) {
                sample *= 2
            }
            return sample
        }
    }

    companion object {
        private const val MAX_LONG_SIDE = 1280
        private const val QUALITY = 60

        @JvmStatic
        fun with(context: Context): Builder = Builder(context)
    }
}
