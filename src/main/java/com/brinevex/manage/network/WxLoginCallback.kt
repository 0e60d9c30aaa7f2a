package com.brinevex.manage.network

import com.brinevex.manage.listenner.LoginListener
import com.brinevex.manage.network.bean.resp.RegisterAndLoginByWechatResp
import com.brinevex.manage.utils.AppConfig
import com.brinevex.manage.widgets.SimpleTipDialog
import com.blankj.utilcode.util.ActivityUtils
import okhttp3.Request

/**
 * Handles the WeChat login response. On success without userInfo, the account has no user yet, so
 * the openId is saved and the listener is asked to bind a phone. With userInfo, the token and user
 * id are stored before loginSucceed. Other codes show msg in a dialog.
 */
class WxLoginCallback(
    private val loginListener: LoginListener
)
    : ResultCallback<RegisterAndLoginByWechatResp>() {
    override fun onError(request: Request, exception: Exception) {}

    override fun onResponse(response: RegisterAndLoginByWechatResp) {
        if(response.code==200 || response.code==0){
            // Both branches use oAuth, which must be non-null whenever the code is a success code.
            if(response.data.userInfo==null){
                AppConfig.openId = response.data.oAuth!!.openId
                loginListener.bindPhone()
            } else {
                AppConfig.token = response.data.oAuth!!.token
                AppConfig.userid = response.data.userInfo.userId
                loginListener.loginSucceed()
            }
        } else {
            // msg must be non-null here or the call throws before any dialog appears.
            SimpleTipDialog(ActivityUtils.getTopActivity(), response.msg!!).show()
        }
    }

}
