/*
 * Passes location data from a reply with code 200 or 0 to
 * GetNewLocationListener.getNewLocationSuccess, and routes both error codes and request failures
 * to showErr.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.GetNewLocationListener
import com.brinevex.manage.network.bean.resp.GetNewLocationResp

import okhttp3.Request

class NewLocationCallback(private val newLocationListener: GetNewLocationListener) :
    ResultCallback<GetNewLocationResp>() {

    override fun onError(request: Request, exception: Exception) {
        // Request failures reuse showErr but carry no server msg.
        newLocationListener.showErr("")
    }

    override fun onResponse(response: GetNewLocationResp) {
        if (response.code == 200 || response.code == 0) {
            newLocationListener.getNewLocationSuccess(response.data)
        } else {
            newLocationListener.showErr(response.msg)
        }
    }
}
