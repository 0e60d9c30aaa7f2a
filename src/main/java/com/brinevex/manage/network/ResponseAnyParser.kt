/*
 * An RxHttp parser that runs the response through ApiServer.decode, then converts the decoded
 * value to mType with the to extension.
 */
package com.brinevex.manage.network

import com.brinevex.manage.ext.to
import okhttp3.Response
import rxhttp.wrapper.parse.AbstractParser
import java.io.IOException
import java.lang.reflect.Type

open class ResponseAnyParser<T> : AbstractParser<T> {

    protected constructor() : super()

    constructor(type: Type) : super(type)

    @Throws(IOException::class)
    override fun onParse(response: Response): T {

        return  ApiServer.decode(response).to(mType)
    }

}
