// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: download progress in percent.
package rxhttp.wrapper.entity

open class Progress(val progress: Int)

class ProgressT<T>(progress: Int) : Progress(progress)
