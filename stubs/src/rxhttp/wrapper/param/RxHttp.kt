// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp + rxhttp-compiler's generated RxHttp), not served: sends a Param with OkHttp.
package rxhttp.wrapper.param

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import rxhttp.IAwait
import rxhttp.IRxHttp
import rxhttp.wrapper.callback.Function
import rxhttp.wrapper.parse.Parser

class RxHttp(val param: Param<*>) : IRxHttp {

    override fun newCall(): Call {
        val assembled = onParamAssembly?.apply(param) ?: param
        return client.newCall(assembled.buildRequest())
    }

    /** Runs the call on Dispatchers.IO and hands the response to the parser. */
    fun <T> toParser(parser: Parser<T>): IAwait<T> = object : IAwait<T> {
        override suspend fun await(): T = withContext(Dispatchers.IO) {
            newCall().execute().use { parser.onParse(it) }
        }
    }

    companion object {
        private var client: OkHttpClient = OkHttpClient()
        private var onParamAssembly: Function<Param<*>, Param<*>>? = null

        @JvmStatic
        fun init(okHttpClient: OkHttpClient) {
            client = okHttpClient
        }

        /** Every Param passes through this function before its request is built. */
        @JvmStatic
        fun setOnParamAssembly(function: Function<Param<*>, Param<*>>?) {
            onParamAssembly = function
        }

        @JvmStatic
        fun get(url: String, vararg formatArgs: Any?): RxHttp =
            RxHttp(NoBodyParam(if (formatArgs.isEmpty()) url else url.format(*formatArgs), Method.GET))

        @JvmStatic
        fun with(param: Param<*>): RxHttp = RxHttp(param)
    }
}
