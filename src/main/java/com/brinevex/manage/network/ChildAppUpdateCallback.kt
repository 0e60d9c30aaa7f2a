/*
 * Passes the data of a child app update reply to StudentUpdateListener.childAppUpdate when the
 * code is 200 or 0; other codes are only logged, and request failures are dropped.
 */
package com.brinevex.manage.network

import android.util.Log

import com.brinevex.manage.listenner.StudentUpdateListener
import com.brinevex.manage.network.bean.resp.ChildAppUpdateResp

import okhttp3.Request

class ChildAppUpdateCallback(private val studentUpdateListener: StudentUpdateListener) :
    ResultCallback<ChildAppUpdateResp>() {

    override fun onError(request: Request, exception: Exception) {

    }

    override fun onResponse(response: ChildAppUpdateResp) {
        if (response.code == 200 || response.code == 0) {
            studentUpdateListener.childAppUpdate(response.data)
        } else {
            Log.e("ApiServer", "childAppUpdate : err")
        }
    }
}
