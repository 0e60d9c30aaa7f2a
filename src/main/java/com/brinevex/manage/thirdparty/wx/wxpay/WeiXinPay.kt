package com.brinevex.manage.thirdparty.wx.wxpay

import android.app.Activity
import com.brinevex.manage.thirdparty.wx.IPay
import com.brinevex.manage.thirdparty.wx.PayListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付
 * Sends the server-signed PayReq to WeChat. WeChat answers through WXPayEntryActivity, which hands
 * the errCode to onPayResp.
 */
class WeiXinPay(private val activity: Activity, private val req: PayReq) : IPay {

    override fun startPay(listener: PayListener) {
        payHelper = this
        payListener = listener
        val api = WXAPIFactory.createWXAPI(activity, WxUtils.APP_ID, true)
        api.registerApp(WxUtils.APP_ID)
        // WeChat never answers a request it did not get.
        if (!api.sendReq(req)) {
            onPayResp(BaseResp.ErrCode.ERR_SENT_FAILED)
        }
    }

    companion object {
        private var payHelper: WeiXinPay? = null
        private var payListener: PayListener? = null

        /** 0 is paid, -2 cancelled by the user, anything else failed. The listener is called once. */
        fun onPayResp(errCode: Int) {
            val helper = payHelper ?: return
            val listener = payListener ?: return
            payHelper = null
            payListener = null
            when (errCode) {
                BaseResp.ErrCode.ERR_OK -> listener.success(helper)
                BaseResp.ErrCode.ERR_USER_CANCEL -> listener.cancel(helper)
                else -> listener.failed(helper)
            }
        }
    }
}
