// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: a response whose business code is an error.
package rxhttp.wrapper.exception

import java.io.IOException

class ParseException(val errorCode: String, message: String?) : IOException(message)
