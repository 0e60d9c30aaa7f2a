/*
 * A POST JSON parameter whose request body is built by ApiServer.encode instead of JsonParam's
 * default.
 */
package com.brinevex.manage.network

import okhttp3.RequestBody
import rxhttp.wrapper.param.JsonParam
import rxhttp.wrapper.param.Method

class PostEncryptJsonParam(url: String) : JsonParam(url, Method.POST) {

    override fun getRequestBody(): RequestBody {
        return ApiServer.encode(this)
    }

}
