package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.ChildInfo
import com.brinevex.manage.network.bean.resp.HomePageDataRespNew
import com.brinevex.manage.network.bean.resp.StudentModeResp

interface MyChildInfoListener: BaseListener {

    fun noChildFromNet()

    fun getCurrentChildInfo(homePageDataRespNew: HomePageDataRespNew)

    fun getChildListFromNet(
        childList: MutableList<ChildInfo>,
        showTemplate: Boolean,
    )

    fun internetError()

    /**
     * The argument is nullable, so implementations must handle a null Data without failing.
     */
    fun getChildMode(studentModeDataResp: StudentModeResp.Data?)
}
