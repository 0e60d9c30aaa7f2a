/*
 * Passes the data of a BaseQueryPopupResp with code 200 or 0 to QueryPopupListener.getQueryPopup,
 * and msg to showErr for other codes; request failures reach no listener method.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.QueryPopupListener
import com.brinevex.manage.network.bean.resp.BaseQueryPopupResp

import okhttp3.Request

class QueryPopupCallback(private val queryPopupListener: QueryPopupListener) :
    ResultCallback<BaseQueryPopupResp>() {

    override fun onError(request: Request, exception: Exception) {

    }

    override fun onResponse(response: BaseQueryPopupResp) {
        if (response.code == 200 || response.code == 0) {
            queryPopupListener.getQueryPopup(response.data)
        } else {
            queryPopupListener.showErr(response.msg)
        }
    }
}
