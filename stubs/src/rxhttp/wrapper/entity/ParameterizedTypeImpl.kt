// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: a generic type built at run time, e.g. BaseResponse<T>.
package rxhttp.wrapper.entity

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(private val raw: Type, private val arguments: Array<out Type>) : ParameterizedType {

    override fun getRawType(): Type = raw

    override fun getOwnerType(): Type? = null

    override fun getActualTypeArguments(): Array<Type> = arrayOf(*arguments)

    companion object {
        @JvmStatic
        operator fun get(rawType: Type, vararg types: Type): ParameterizedTypeImpl = ParameterizedTypeImpl(rawType, types)
    }
}
