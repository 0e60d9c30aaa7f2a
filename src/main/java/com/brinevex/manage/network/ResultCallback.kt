package com.brinevex.manage.network

import com.google.gson.reflect.TypeToken
import okhttp3.Request
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class ResultCallback<T> {

    /**
     * T as written by the subclass, e.g. ResultCallback<BaseResp>() gives BaseResp; OkHttpClientManager
     * parses the response JSON into it.
     */
    val mType: Type = TypeToken.get(
        (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    ).type

    abstract fun onError(request: Request, exception: Exception)

    abstract fun onResponse(response: T)
}
