// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: the HTTP method of a Param.
package rxhttp.wrapper.param

enum class Method {
    GET, HEAD, POST, PUT, PATCH, DELETE
}
