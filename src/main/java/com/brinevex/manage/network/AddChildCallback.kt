/*
 * Routes an add-child reply to AddChildListener: code 200 or 0 counts as success and passes the
 * whole response to AddChildSuccess, while any other code passes msg to showErr.
 */
package com.brinevex.manage.network

import android.util.Log

import com.brinevex.manage.listenner.AddChildListener
import com.brinevex.manage.network.bean.resp.AddChildResp
import com.blankj.utilcode.util.ThreadUtils

import okhttp3.Request

class AddChildCallback(private val addChildListener: AddChildListener) : ResultCallback<AddChildResp>() {
    override fun onError(request: Request, exception: Exception) {
        // Request failures never reach the listener; instead AddChildErrorTip is posted to the
        // main thread and runs after 100 ms.
        ThreadUtils.getMainHandler().postDelayed(AddChildErrorTip, 100)
    }

    override fun onResponse(response: AddChildResp) {
        if (response.code == 200 || response.code == 0) {
            Log.e("ApiServer", "scan code succeed")
            addChildListener.AddChildSuccess(response)
        } else {
            addChildListener.showErr(response.msg)
        }
    }
}
