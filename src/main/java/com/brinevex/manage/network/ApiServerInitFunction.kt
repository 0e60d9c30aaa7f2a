/*
 * Adds request headers before each call goes out. An Authorization bearer header is added only
 * when a token is stored; the AppType and AppVersion headers are always added, and the same param
 * is returned.
 */
package com.brinevex.manage.network

import com.brinevex.manage.ext.Otherwise
import com.brinevex.manage.ext.TransferData
import com.brinevex.manage.utils.AppConfig
import rxhttp.wrapper.callback.Function
import rxhttp.wrapper.param.Param

object ApiServerInitFunction: Function<Param<*>, Param<*>> {
    override fun apply(param: Param<*>): Param<*> {
        with(param) {
            // An empty token, as before any login stores one, sends no Authorization header.
            if(AppConfig.token.isNotEmpty()){
                TransferData(addHeader("Authorization","Bearer ${AppConfig.token}"))
            } else {
                Otherwise
            }
            addHeader("AppType","ManageApp")
            addHeader("AppVersion","4.0.7.1")
        }
        return param
    }
}
