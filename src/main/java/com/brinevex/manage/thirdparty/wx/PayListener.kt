package com.brinevex.manage.thirdparty.wx

/**
 * The outcome of one payment.
 */
interface PayListener {
    fun success(payHelper: IPay)
    fun failed(payHelper: IPay)
    fun cancel(payHelper: IPay)
}
