/*
 * Completes a WeChat login once the server finishes loading data. Success stores the token and
 * user id, then calls loginSucceed; code -2 passes the response's onecToken to dataLoading; other
 * codes go to loginFail.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.LoginListener
import com.brinevex.manage.network.bean.resp.RegisterAndLoginByWechatResp
import com.brinevex.manage.utils.AppConfig
import okhttp3.Request

class WxLoginDataLoadingCallback(
    private val loginListener: LoginListener
)
    : ResultCallback<RegisterAndLoginByWechatResp>() {
    override fun onError(request: Request, exception: Exception) {}

    override fun onResponse(response: RegisterAndLoginByWechatResp) {
        if(response.code==0||response.code==200){
            // This log line is where a null userInfo would throw, before the token is stored.
            android.util.Log.e("ApiServer","user.userId : ${response.data.userInfo!!.userId}")
            AppConfig.token=response.data.token
            AppConfig.userid=response.data.userInfo.userId
            loginListener.loginSucceed()
        }else if(response.code==-2){
            // Code -2 means loading is still pending, so the listener gets the token needed to
            // continue.
            loginListener.dataLoading(response.onecToken)
        }
        else {
            loginListener.loginFail(""+response.msg)
        }
    }

}
