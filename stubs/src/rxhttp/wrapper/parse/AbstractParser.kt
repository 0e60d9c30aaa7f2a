// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: a Parser that knows its result type.
package rxhttp.wrapper.parse

import com.google.gson.Gson
import okhttp3.Response
import rxhttp.wrapper.exception.HttpStatusCodeException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class AbstractParser<T> : Parser<T> {

    @JvmField
    protected var mType: Type

    /** Takes T from the subclass's generic superclass. */
    protected constructor() {
        mType = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    }

    constructor(type: Type) {
        mType = type
    }

    /** The body as text when type is String, otherwise the body's JSON as type. */
    @Suppress("UNCHECKED_CAST")
    fun <R> convert(response: Response, type: Class<R>): R {
        if (!response.isSuccessful) throw HttpStatusCodeException(response)
        val body = response.body!!.string()
        return if (type == String::class.java) body as R else Gson().fromJson(body, type)
    }
}
