package com.brinevex.manage.thirdparty.wx.wxpay

/**
 * WeChat login callbacks: the auth code, or the user info when WxUtils fetches it itself.
 */
interface WxLoginCall {
    fun onCodeReceive(code: String)
    fun onFail(errorMessage: String)
    fun onSuccess(wxUserInfo: WxUserInfo)
}
