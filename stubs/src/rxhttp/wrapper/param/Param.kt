// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: a request's url, method, headers and body.
package rxhttp.wrapper.param

import okhttp3.Headers
import okhttp3.Request
import okhttp3.RequestBody

abstract class Param<P : Param<P>>(val url: String, val method: Method) {

    private val headers = Headers.Builder()

    @Suppress("UNCHECKED_CAST")
    fun addHeader(key: String, value: String): P {
        headers.add(key, value)
        return this as P
    }

    open fun getRequestBody(): RequestBody? = null

    fun buildRequest(): Request =
        Request.Builder().url(url).headers(headers.build()).method(method.name, getRequestBody()).build()
}

class NoBodyParam(url: String, method: Method) : Param<NoBodyParam>(url, method)
