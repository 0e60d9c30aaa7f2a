package com.brinevex.manage.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brinevex.manage.thirdparty.wx.wxpay.WxUtils

/**
 * WeChat opens this activity (the class name is fixed by the SDK) with the answer to a login or
 * share request; WxUtils handles it.
 */
class WXEntryActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WxUtils.handleWxIntent(this, intent)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        WxUtils.handleWxIntent(this, intent)
        finish()
    }
}
