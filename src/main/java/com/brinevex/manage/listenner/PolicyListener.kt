/*
 * setPolicyState signals a set without data, while getPolicyState delivers the fetched safe-policy
 * response.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.GetSafePolicyResp

interface PolicyListener:BaseListener  {

    fun setPolicyState()

    fun getPolicyState(getSafePolicyResp: GetSafePolicyResp)



}
