// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: something that makes an OkHttp call.
package rxhttp

import okhttp3.Call

interface IRxHttp {
    fun newCall(): Call
}
