/*
 * Handles the reply to cancelling a child update alert by logging whether its code was 200 or 0;
 * no listener is told, and request failures are ignored.
 */
package com.brinevex.manage.network

import android.util.Log

import com.brinevex.manage.network.bean.resp.BaseDataResp

import okhttp3.Request

class CancelChildUpdateAlertCallback : ResultCallback<BaseDataResp>() {

    override fun onError(request: Request, exception: java.lang.Exception) {

    }

    override fun onResponse(response: BaseDataResp) {
        if (response.code == 200 || response.code == 0) {
            Log.e("ApiServer", "cancelChildUpdateAlert : success")
        } else {
            Log.e("ApiServer", "cancelChildUpdateAlert : err")
        }
    }
}
