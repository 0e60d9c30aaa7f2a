/*
 * Extracts appUpdateStatus from a version-state reply and gives it to
 * StudentUpdateListener.getVersionState on code 200 or 0; otherwise it sends msg to showErr.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.StudentUpdateListener
import com.brinevex.manage.network.bean.resp.GetVersionState

import okhttp3.Request

class ChildVersionCallback(private val studentUpdateListener: StudentUpdateListener) :
    ResultCallback<GetVersionState>() {

    override fun onError(request: Request, exception: Exception) {

    }

    override fun onResponse(response: GetVersionState) {
        if (response.code == 200 || response.code == 0) {
            // Only the status field is forwarded, and it is read through data, so a success reply
            // needs data present.
            studentUpdateListener.getVersionState(response.data.appUpdateStatus)
        } else {
            studentUpdateListener.showErr(response.msg)
        }
    }
}
