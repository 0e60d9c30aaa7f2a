/*
 * Turns the coupon check response into an integer for the alert listener, or into an error
 * message.
 */
package com.brinevex.manage.network

import com.brinevex.manage.listenner.CouponCheckAlertListener
import com.brinevex.manage.network.bean.resp.BaseDataResp
import okhttp3.Request

class UseCouponCheckAlertCallback(
    private val mCouponCheckAlertListener: CouponCheckAlertListener
) : ResultCallback<BaseDataResp>(){

    /**
     * Network failures are dropped without notifying the listener.
     */
    override fun onError(request: Request, exception: Exception) {
    }

    override fun onResponse(response: BaseDataResp) {
        if (response.code==200||response.code==0){
            // The data field is converted with toInt, and that number is what the listener
            // receives.
            mCouponCheckAlertListener.couponCheckAlert(response.data.toInt())
        }else {
            mCouponCheckAlertListener.showErr(response.msg)
        }
    }
}
