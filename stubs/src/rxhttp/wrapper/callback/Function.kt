// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: its Function callback type.
package rxhttp.wrapper.callback

interface Function<T, R> {
    fun apply(t: T): R
}
