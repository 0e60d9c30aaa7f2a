/*
 * Reports a location refresh as success or error to its listener.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.RefreshLocationListener
import com.brinevex.manage.network.bean.resp.BaseDataResp
import okhttp3.Request

class RefreshLocationCallback(
    private val mRefreshLocationListener: RefreshLocationListener
): ResultCallback<BaseDataResp>() {

    override fun onError(request: Request, exception: Exception) {
        // A network failure sends an empty message, while server errors pass their msg through.
        mRefreshLocationListener.showErr("")
    }

    override fun onResponse(response: BaseDataResp) {
        if(response.code==200||response.code==0){
            mRefreshLocationListener.refreshLocationSuccess()
        } else {
            mRefreshLocationListener.showErr(response.msg)
        }
    }
}
