package com.brinevex.manage.thirdparty.wx

/**
 * A payment helper; the PayListener callbacks hand back the helper that reported.
 */
interface IPay {
    fun startPay(listener: PayListener)
}
