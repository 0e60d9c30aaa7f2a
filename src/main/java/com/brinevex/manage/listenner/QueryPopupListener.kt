/*
 * Delivers queried popup entries as a list, with showErr inherited for failures.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.QueryPopupResp

interface QueryPopupListener : BaseListener {

    fun getQueryPopup(list: List<QueryPopupResp>)
}
