/*
 * Passes an Int coupon-check status to the implementer, alongside the inherited showErr.
 */
package com.brinevex.manage.listenner

interface CouponCheckAlertListener : BaseListener {
    fun couponCheckAlert(status: Int)
}
