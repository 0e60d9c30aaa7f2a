// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: an HTTP status other than 2xx.
package rxhttp.wrapper.exception

import okhttp3.Response
import java.io.IOException

class HttpStatusCodeException(response: Response) : IOException(response.message) {
    val statusCode: String = response.code.toString()
}
