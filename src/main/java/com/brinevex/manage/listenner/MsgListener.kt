/*
 * Delivers a message list response, or signals a list error without any details.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.GetMsgBaseVOResp

interface MsgListener:BaseListener {
    fun getMsgList(getMsgBaseVOResp: GetMsgBaseVOResp)
    fun getMsgListError()
}
