/*
 * Receives the result of the channel information post, telling codes 0, 200 and any other code
 * apart in onResponse, while onError takes request failures.
 */
package com.brinevex.manage.network

import com.brinevex.manage.network.bean.resp.BaseResp

import okhttp3.Request

/**
 * 渠道信息提交的结果
 */
class ChannelPostCallback : ResultCallback<BaseResp>() {

    /**
     * 返回结果
     * @param response 成功的结果
     */
    override fun onResponse(response: BaseResp) {
        if (response.code == 0) {

        } else if (response.code == 200) {

        } else {

        }
    }

    /**
     * 异常时的返回结果
     */
    override fun onError(request: Request, exception: java.lang.Exception) {

    }
}
