/*
 * Handles the login data-migration response. Success stores the token and user id in AppConfig and
 * then reports success. Code -3 asks the listener to migrate again, using the token given at
 * construction. Other codes report an error, and network errors are ignored.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.LoginWithCaptchaListener
import com.brinevex.manage.network.bean.resp.GetNetDataLoadingResp
import com.brinevex.manage.utils.AppConfig
import okhttp3.Request

class WxGetDataFromNetCallback(
    private val mLoginWithCaptchaListener: LoginWithCaptchaListener,
    private val onecToken: String
) : ResultCallback<GetNetDataLoadingResp>() {

    override fun onError(request: Request, exception: Exception) {

    }

    override fun onResponse(response: GetNetDataLoadingResp) {
        if(response.code==0||response.code==200){
            AppConfig.token = response.data.token
            // The user id is taken from userInfo when it is present, and from user when it is not.
            if(response.data.userInfo!=null){
                AppConfig.userid = response.data.userInfo.userId
            }else {
                AppConfig.userid = response.data.user.userId
            }
            mLoginWithCaptchaListener.dataMigrationSuccess()
        }else if(response.code==-3){
            // The onecToken passed to the constructor is handed back so the listener can retry the
            // migration.
            mLoginWithCaptchaListener.dataMigration(onecToken)
        }else{
            mLoginWithCaptchaListener.dataMigrationErr()
        }
    }
}
