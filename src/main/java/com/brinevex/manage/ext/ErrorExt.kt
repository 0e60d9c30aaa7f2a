/*
 * Turns any Throwable into a numeric code and a Chinese message to show the user.
 */
package com.brinevex.manage.ext

import com.brinevex.manage.network.TokenException
import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.TimeoutCancellationException
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.exception.ParseException

/**
 * 将业务code和msg通过扩展属性，加到了 Throwable 类中
 */
val Throwable.code: Int
    get() {
        // Both library values are text. Exceptions of any other type get "-1".
        val errorCode = when (this) {
            is HttpStatusCodeException -> this.statusCode
            is ParseException -> this.errorCode
            else -> "-1"
        }
        // 无法解析为数字时返回-1
        return try {
            // Text that is not a number gives -1 instead of throwing.
            errorCode.toInt()
        } catch (e: Exception) {
            -1
        }
    }


val Throwable.msg: String
    get() = when {
        this is HttpStatusCodeException -> "服务器错误 $statusCode"
        this is UnknownHostException -> "当前无网络，请检查你的网络设置"
        this is JsonSyntaxException -> "数据格式异常"
        this is ConnectException -> "网络不给力，请稍候重试！"
        // All three timeout types share one message.
        this is SocketTimeoutException || this is TimeoutException // 连接超时
                || this is TimeoutCancellationException->"连接超时,请稍后再试"
        this is ParseException -> this.message ?: "响应数据异常 $errorCode"
        this is TokenException -> this.message ?: "token错误"
        else -> this.message ?: "响应数据异常"
    }
