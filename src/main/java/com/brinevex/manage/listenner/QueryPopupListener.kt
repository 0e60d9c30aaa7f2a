package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.QueryPopupResp

interface QueryPopupListener : BaseListener {

    /**
     * The list itself may be null, so implementations must check before iterating.
     */
    fun getQueryPopup(list: MutableList<QueryPopupResp>?)
}
