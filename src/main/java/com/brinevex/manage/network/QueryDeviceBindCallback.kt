/*
 * Reports the device-bind query to the listener as a single integer code.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.QueryDeviceBindListener
import com.brinevex.manage.network.bean.resp.ScanAndBindResp
import okhttp3.Request

class QueryDeviceBindCallback(
    private val mQueryDeviceBindListener: QueryDeviceBindListener
) : ResultCallback<ScanAndBindResp>() {
    override fun onError(request: Request, exception: Exception) {
        // A network failure is passed as -1, so the listener sees it on the same channel as the
        // server codes.
        mQueryDeviceBindListener.queryDeviceBindResult(-1)
    }

    override fun onResponse(response: ScanAndBindResp) {
        mQueryDeviceBindListener.queryDeviceBindResult(response.code)
    }
}
