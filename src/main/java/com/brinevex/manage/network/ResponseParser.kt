/*
 * An RxHttp parser that wraps the requested type in BaseResponse, so asking for User reads the
 * body as BaseResponse<User>. It then hands the response and that type to
 * ApiServer.processStateCode for the result.
 */
package com.brinevex.manage.network

import com.brinevex.manage.network.bean.resp.BaseResponse
import okhttp3.Response
import rxhttp.wrapper.entity.ParameterizedTypeImpl
import rxhttp.wrapper.parse.AbstractParser
import java.io.IOException
import java.lang.reflect.Type

open class ResponseParser<T> : AbstractParser<T> {

    protected constructor() : super()

    constructor(type: Type) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): T {
        val type: Type = ParameterizedTypeImpl[BaseResponse::class.java, mType]
        return ApiServer.processStateCode(response,type)
    }

}
