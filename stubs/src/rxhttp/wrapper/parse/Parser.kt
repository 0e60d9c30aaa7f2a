// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: turns an OkHttp response into a value.
package rxhttp.wrapper.parse

import okhttp3.Response
import java.io.IOException

interface Parser<T> {
    @Throws(IOException::class)
    fun onParse(response: Response): T
}
