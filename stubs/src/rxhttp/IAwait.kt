// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: a result to await in a coroutine.
package rxhttp

interface IAwait<T> {
    suspend fun await(): T
}
