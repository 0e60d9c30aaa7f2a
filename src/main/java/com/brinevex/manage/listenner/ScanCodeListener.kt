/*
 * Returns a scan-and-bind response together with an id string to the implementer.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.ScanAndBindResp

interface ScanCodeListener:BaseListener {

    fun scanState(scanAndBindResp: ScanAndBindResp,id:String)
}
