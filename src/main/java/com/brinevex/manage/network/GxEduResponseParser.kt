/*
 * Parses a response whose body is encoded text. onParse reads the body as a string,
 * GxEduUtil.decode turns it back, and the result is parsed into mType with the same to extension
 * ApiServer uses.
 */
package com.brinevex.manage.network

import com.brinevex.manage.ext.to
import com.brinevex.manage.utils.GxEduUtil
import okhttp3.Response
import rxhttp.wrapper.parse.AbstractParser
import java.io.IOException
import java.lang.reflect.Type

open class GxEduResponseParser<T> : AbstractParser<T> {

    /**
     * 通过该构造函数获取泛型的真实类型
     */
    protected constructor() : super()

    constructor(type: Type) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        val  responseDataStr= convert(response, String::class.java)
        return GxEduUtil.decode(responseDataStr).to<T>(mType)
    }
}
