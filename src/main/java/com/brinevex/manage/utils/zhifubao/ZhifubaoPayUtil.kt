/*
 * Runs Alipay's blocking payV2 call off the main thread and reports the outcome to one listener.
 */
package com.brinevex.manage.utils.zhifubao

import android.app.Activity
import com.alipay.sdk.app.PayTask

/**
 * 支付宝支付：在子线程调起 PayTask.payV2，resultStatus 为 "9000" 时回调 paySucceed，其他都回调 payFail
 * 回调在子线程中执行。
 */
class ZhifubaoPayUtil(private val activity: Activity) {

    private var listener: PayResultListener? = null

    fun setPayResultListener(listener: PayResultListener) {
        this.listener = listener
    }

    fun initPay(orderInfo: String) {
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            // Any status other than the success code, including a missing key, counts as failure;
            // the listener is read only after the call returns.
            if (result["resultStatus"] == "9000") {
                listener?.paySucceed()
            } else {
                listener?.payFail()
            }
        }.start()
    }
}
