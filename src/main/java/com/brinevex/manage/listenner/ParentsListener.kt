/*
 * Hands parent information to the implementer, with errors through the inherited showErr.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.ParentInfo

interface ParentsListener:BaseListener {

    fun getInfo(parentInfo: ParentInfo)
}
