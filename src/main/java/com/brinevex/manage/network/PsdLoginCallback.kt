/*
 * Handles the password login response. Code 0 stores the token and user id in AppConfig and then
 * reports success; any other code, or a network error, goes to loginFail.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.LoginListener
import com.brinevex.manage.network.bean.resp.RegisterAndLoginByMobileResp
import com.brinevex.manage.utils.AppConfig
import okhttp3.Request

class PsdLoginCallback(
    private val loginListener: LoginListener
)
    :ResultCallback<RegisterAndLoginByMobileResp>() {
    override fun onError(request: Request, exception: Exception) {
        loginListener.loginFail(exception.toString())
    }

    override fun onResponse(response: RegisterAndLoginByMobileResp) {
        // Only code 0 counts as success here; 200 falls through to loginFail.
        if(response.code==0){
            android.util.Log.e("ApiServer","user.userId : ${response.user.userId}")
            // AppConfig.token must be set before loginSucceed, since ApiServerInitFunction reads
            // it to add the bearer header to later requests.
            AppConfig.token=response.token
            AppConfig.userid=response.user.userId
            loginListener.loginSucceed()
        } else {
            loginListener.loginFail(""+response.msg)
        }
    }

}
