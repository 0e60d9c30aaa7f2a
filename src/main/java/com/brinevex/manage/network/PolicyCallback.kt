/*
 * Passes a whole GetSafePolicyResp reply with code 200 or 0 to PolicyListener.getPolicyState, and
 * other codes' msg to showErr; request failures are not passed on.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.PolicyListener
import com.brinevex.manage.network.bean.resp.GetSafePolicyResp

import okhttp3.Request

class PolicyCallback(private val policyListener: PolicyListener) :
    ResultCallback<GetSafePolicyResp>() {

    override fun onError(request: Request, exception: Exception) {

    }

    override fun onResponse(response: GetSafePolicyResp) {
        if (response.code == 200 || response.code == 0) {
            policyListener.getPolicyState(response)
        } else {
            policyListener.showErr(response.msg)
        }
    }
}
