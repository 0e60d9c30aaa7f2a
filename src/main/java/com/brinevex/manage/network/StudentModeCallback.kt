/*
 * Splits a StudentModeResp with code 200 or 0 into one MyChildInfoListener.getChildMode call per
 * data entry, in list order; other codes go to showErr.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.MyChildInfoListener
import com.brinevex.manage.network.bean.resp.StudentModeResp

import okhttp3.Request

class StudentModeCallback(private val myChildInfoListener: MyChildInfoListener) :
    ResultCallback<StudentModeResp>() {

    override fun onError(request: Request, exception: Exception) {

    }

    override fun onResponse(response: StudentModeResp) {
        if (response.code == 200 || response.code == 0) {
            var datas = response.data
            // An empty list makes no calls; for example, three entries give three calls.
            for (i in 0 until datas.size) {
                myChildInfoListener.getChildMode(datas[i])
            }

        } else {
            myChildInfoListener.showErr(response.msg)
        }
    }
}
