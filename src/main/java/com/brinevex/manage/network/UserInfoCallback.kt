/*
 * Passes the data of a ParentInfoBase reply with code 0 or 200 to ParentsListener.getInfo, and msg
 * to showErr otherwise; request failures reach no listener method.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.ParentsListener
import com.brinevex.manage.network.bean.resp.ParentInfoBase

import okhttp3.Request

class UserInfoCallback(private val parentsListener: ParentsListener) :
    ResultCallback<ParentInfoBase>() {

    override fun onError(request: Request, exception: Exception) {

    }

    override fun onResponse(response: ParentInfoBase) {
        if (response.code == 0 || response.code == 200) {
            // data is asserted non-null, so a success reply without data throws here.
            parentsListener.getInfo(response.data!!)
        } else {
            parentsListener.showErr(response.msg)
        }
    }
}
