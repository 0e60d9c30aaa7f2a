package com.brinevex.manage.network

import com.brinevex.manage.listenner.LoginListener
import com.brinevex.manage.network.bean.req.ResetPasswordReq
import com.brinevex.manage.network.bean.resp.ResetPsdResp
import okhttp3.Request

class ResetPsdCallback(
    private val loginListener: LoginListener,
    private val resetPasswordReq: ResetPasswordReq
): ResultCallback<ResetPsdResp>() {
    override fun onError(request: Request, exception: Exception) {
        loginListener.loginFail(exception.toString())
    }

    /**
     * Codes 0 and 200 lead to psdResetSucceed with the request's username and password, which
     * must then be non-null; any other code shows its msg through loginFail.
     */
    override fun onResponse(response: ResetPsdResp) {
        if (response.code == 200 || response.code == 0) {
            loginListener.psdResetSucceed(mobile = resetPasswordReq.username!!,
                newPassword = resetPasswordReq.password!!
            )
        } else {
            loginListener.loginFail("" + response.msg)
        }
    }
}
