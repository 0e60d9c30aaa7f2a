/*
 * Gathers the login-flow callbacks: captcha result with phone and mode flag, bind-phone, password
 * reset, wx code request, failure and data loading with a token. It does not extend BaseListener,
 * so failures arrive through loginFail.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.GetCaptchaCodeResp
import org.json.JSONException

interface LoginListener {
    fun getCaptchaSucceed(getCaptchaCodeResp: GetCaptchaCodeResp,mobilePhone: String, isCaptchaLogin: Boolean)

    fun bindPhone()

    /**
     * Declared to throw JSONException for Java callers, which must then handle it.
     */
    @Throws(JSONException::class)
    fun loginSucceed()

    fun psdResetSucceed(mobile: String, newPassword: String)

    fun wxGetCode(uuid: String)

    fun loginFail(msg:String)

    fun dataLoading(onecToken: String)

    fun wxAlreadyBind(msg: String)
}
