/*
 * Delivers the data of a message list reply to MsgListener.getMsgList on code 200 or 0, and msg to
 * showErr otherwise; request failures call getMsgListError without any details.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.MsgListener
import com.brinevex.manage.network.bean.resp.GetMsgBaseResp

import okhttp3.Request

class MsgListCallback(private val msgListener: MsgListener) : ResultCallback<GetMsgBaseResp>() {

    override fun onError(request: Request, exception: Exception) {
        msgListener.getMsgListError()
    }

    override fun onResponse(response: GetMsgBaseResp) {
        if (response.code == 200 || response.code == 0) {
            msgListener.getMsgList(response.data)
        } else {
            msgListener.showErr(response.msg)
        }
    }
}
