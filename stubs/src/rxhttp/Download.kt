// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: download to a file with progress 0..100.
package rxhttp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.entity.ProgressT
import rxhttp.wrapper.exception.HttpStatusCodeException
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Writes the response body to destPath on Dispatchers.IO and returns destPath. progress is called
 * each time the percentage changes (in context when given), and with 100 at the end.
 */
fun IRxHttp.toDownload(
    destPath: String,
    context: CoroutineContext? = null,
    progress: (suspend (ProgressT<String>) -> Unit)? = null
): IAwait<String> = object : IAwait<String> {
    override suspend fun await(): String = withContext(Dispatchers.IO) {
        suspend fun report(percent: Int) {
            val callback = progress ?: return
            if (context != null) withContext(context) { callback(ProgressT(percent)) } else callback(ProgressT(percent))
        }
        newCall().execute().use { response ->
            if (!response.isSuccessful) throw HttpStatusCodeException(response)
            val body = response.body!!
            val total = body.contentLength()
            val file = File(destPath)
            file.parentFile?.mkdirs()
            var done = 0L
            var last = -1
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n == -1) break
                        output.write(buffer, 0, n)
                        done += n
                        if (total > 0) {
                            val percent = (done * 100 / total).toInt()
                            if (percent != last) {
                                last = percent
                                report(percent)
                            }
                        }
                    }
                }
            }
            if (last != 100) report(100)
        }
        destPath
    }
}
