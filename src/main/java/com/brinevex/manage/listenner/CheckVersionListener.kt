/*
 * Reports version-check results, with internetError kept separate from the inherited showErr
 * message callback.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.CheckUpdateResp

interface CheckVersionListener:BaseListener {

    fun versionState(versionInfo:CheckUpdateResp.VersionInfo)

    fun internetError()
}
