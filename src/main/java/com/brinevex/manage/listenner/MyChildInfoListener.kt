/*
 * Child-info callbacks: no children found, the current child's home-page data, the child list, a
 * network error and student mode data, plus the inherited showErr.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.ChildInfo
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.brinevex.manage.network.bean.resp.StudentModeResp

interface MyChildInfoListener: BaseListener {

    fun noChildFromNet()

    fun getCurrentChildInfo(homePageDataRespNew: HomePageDataRespNew)

    /**
     * showTemplate travels with the list as a separate flag, so the implementer decides what to
     * show from both.
     */
    fun getChildListFromNet(
        childList: List<ChildInfo>,
        showTemplate: Boolean,
    )

    fun internetError()

    fun getChildMode(studentModeDataResp: StudentModeResp.Data)
}
