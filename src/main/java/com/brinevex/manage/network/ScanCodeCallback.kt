/*
 * Handles the scan-and-bind response. On success the listener gets the response and the user id of
 * the request; a server error shows its msg; a network error shows a tip dialog.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.ScanCodeListener
import com.brinevex.manage.network.bean.req.ScanAndBindReq
import com.brinevex.manage.network.bean.resp.ScanAndBindResp
import com.blankj.utilcode.util.ThreadUtils
import okhttp3.Request

class ScanCodeCallback(
    private val scanCodeListener: ScanCodeListener,
    private val req: ScanAndBindReq
): ResultCallback<ScanAndBindResp>() {
    override fun onError(request: Request, exception: Exception) {
        // The dialog is posted to the main-thread handler with a 100 ms delay, and the same shared
        // runnable is posted on each failure.
        ThreadUtils.getMainHandler().postDelayed(ScanCodeErrorRunnable,100)
    }

    override fun onResponse(response: ScanAndBindResp) {

        if(response.code==200||response.code==0){
            android.util.Log.e("ApiServer","scan code succeed")
            // The request's userId must be non-null here or the call throws.
            scanCodeListener.scanState(response,req.userId!!)

        } else {
            scanCodeListener.showErr(response.msg)
        }
    }

}
