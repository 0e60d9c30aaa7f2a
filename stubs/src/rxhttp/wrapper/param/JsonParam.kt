// Stand-in for RxHttp 2.x (com.github.liujingxing.rxhttp:rxhttp), not served: a Param whose body is a JSON object.
package rxhttp.wrapper.param

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

open class JsonParam(url: String, method: Method) : Param<JsonParam>(url, method) {

    /** The key/values of the JSON body. */
    val bodyParam = JsonObject()

    fun add(key: String, value: Any?): JsonParam {
        bodyParam.add(key, Gson().toJsonTree(value))
        return this
    }

    /** Adds every key/value of a JSON object text. */
    fun addAll(jsonObject: String): JsonParam {
        JsonParser.parseString(jsonObject).asJsonObject.entrySet().forEach { bodyParam.add(it.key, it.value) }
        return this
    }

    override fun getRequestBody(): RequestBody =
        bodyParam.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
}
