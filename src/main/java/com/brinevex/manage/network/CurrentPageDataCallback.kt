/*
 * Hands the whole home page data reply with code 0 or 200 to
 * MyChildInfoListener.getCurrentChildInfo, leaving field access to the listener; other codes pass
 * msg to showErr, and request failures reach no listener method.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.MyChildInfoListener
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew

import okhttp3.Request

class CurrentPageDataCallback(private val myChildInfoListener: MyChildInfoListener) :
    ResultCallback<HomePageDataRespNew>() {

    override fun onResponse(response: HomePageDataRespNew) {

        if (response.code == 0 || response.code == 200) {
            myChildInfoListener.getCurrentChildInfo(response)
        } else {
            myChildInfoListener.showErr(
                response.msg
            )
        }

    }

    override fun onError(request: Request, exception: Exception) {

    }
}
