/*
 * Turns the version-check response into calls on the check-version listener: success data, a
 * server message, or a network error.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.CheckVersionListener
import com.brinevex.manage.network.bean.resp.CheckUpdateResp
import okhttp3.Request

class GetVersionCallback( private val checkVersionListener: CheckVersionListener )
:ResultCallback<CheckUpdateResp>() {
    override fun onError(request: Request, exception: Exception) {
        checkVersionListener.internetError()
    }

    override fun onResponse(response: CheckUpdateResp) {
        // Codes 0 and 200 both count as success, and data must then be non-null or the call
        // throws.
        if(response.code==0||response.code==200){
            checkVersionListener.versionState( response.data!! )
        } else {
            checkVersionListener.showErr(response.msg)
        }
    }

}
