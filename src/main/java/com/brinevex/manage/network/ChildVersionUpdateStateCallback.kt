/*
 * Reads appUpdateStatus from a GetVersionState reply with code 200 or 0 and passes it to
 * StudentUpdateListener.versionUpdateState, whereas ChildVersionCallback calls getVersionState, so
 * the listener can tell the two results apart.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.StudentUpdateListener
import com.brinevex.manage.network.bean.resp.GetVersionState

import okhttp3.Request

class ChildVersionUpdateStateCallback(private val studentUpdateListener: StudentUpdateListener) :
    ResultCallback<GetVersionState>() {

    override fun onError(request: Request, exception: Exception) {

    }

    override fun onResponse(response: GetVersionState) {
        if (response.code == 200 || response.code == 0) {
            studentUpdateListener.versionUpdateState(response.data.appUpdateStatus)
        } else {
            studentUpdateListener.showErr(response.msg)
        }
    }
}
