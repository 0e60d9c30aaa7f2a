package com.brinevex.manage.network

import com.brinevex.manage.listenner.LoginListener
import com.brinevex.manage.network.bean.req.ResetPasswordReq
import com.brinevex.manage.network.bean.resp.HomePageDataResp
import okhttp3.Request

class ResetPsdCallback(
    private val loginListener: LoginListener,
    private val resetPasswordReq: ResetPasswordReq
): ResultCallback<HomePageDataResp>() {
    override fun onError(request: Request, exception: Exception) {
    }

    /**
     * Every response code leads to psdResetSucceed with the request's username and password; both
     * must be non-null.
     */
    override fun onResponse(response: HomePageDataResp) {
        loginListener.psdResetSucceed(mobile = resetPasswordReq.username!!,
            newPassword = resetPasswordReq.password!!
        )
    }
}
