// Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here): every payment answers unpaid.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    /** Blocks like the SDK's payV2 and answers with its result map; "4000" is Alipay's "payment failed". */
    fun payV2(orderInfo: String, showPayLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to resultStatus, "result" to "", "memo" to orderInfo)

    companion object {
        /** The answer every payment gets: unpaid. Only a test may change it. */
        @JvmStatic
        var resultStatus = "4000"
    }
}
