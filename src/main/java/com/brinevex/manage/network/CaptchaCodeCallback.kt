/*
 * Forwards a captcha-code reply with code 200 or 0 to LoginListener.getCaptchaSucceed, handing
 * back the mobile and isCaptchaLogin values fixed when the callback was built.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.LoginListener
import com.brinevex.manage.network.bean.resp.GetCaptchaCodeResp

import okhttp3.Request

class CaptchaCodeCallback(
    private val loginListener: LoginListener,
    private val mobile: String,
    private val isCaptchaLogin: Boolean
) : ResultCallback<GetCaptchaCodeResp>() {

    override fun onError(request: Request, exception: Exception) {

    }

    override fun onResponse(response: GetCaptchaCodeResp) {
        if (response.code == 200 || response.code == 0) {
            loginListener.getCaptchaSucceed(response, mobile, isCaptchaLogin)
        } else {
            // Other codes go to loginFail as a string built from msg.
            loginListener.loginFail("" + response.msg)
        }
    }
}
