/*
 * Reports two Int states, one for the version check and one for the update, plus child app update
 * data.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.ChildAppUpdateData

interface StudentUpdateListener:BaseListener {

    fun getVersionState(state:Int)

    fun versionUpdateState(state:Int)

    fun childAppUpdate(mChildAppUpdateData: ChildAppUpdateData)

}
