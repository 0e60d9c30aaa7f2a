/*
 * Handles the WeChat captcha request, which yields a uuid for the login listener. On success the
 * uuid goes to wxGetCode; code 20020 reports an existing binding; other codes pop a tip dialog
 * over the top activity.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.LoginListener
import com.brinevex.manage.network.bean.resp.GetCaptchaCodeWXResp
import com.brinevex.manage.widgets.SimpleTipDialog
import com.blankj.utilcode.util.ActivityUtils
import okhttp3.Request

class GetWxCaptchaCodeCallback(  private val loginListener: LoginListener ):
    ResultCallback<GetCaptchaCodeWXResp>() {

    /**
     * Network failures are dropped without telling the listener.
     */
    override fun onError(request: Request, exception: Exception) {}

    override fun onResponse(response: GetCaptchaCodeWXResp) {
        if(response.code==200||response.code==0){
            loginListener.wxGetCode( response.data!!.uuid!! )
        }else if(response.code==20020){
            loginListener.wxAlreadyBind(""+response.msg)
        }else {
            SimpleTipDialog(ActivityUtils.getTopActivity(), response.msg!!).show()
        }
    }

}
