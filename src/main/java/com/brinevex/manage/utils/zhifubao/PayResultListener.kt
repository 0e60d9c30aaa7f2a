package com.brinevex.manage.utils.zhifubao

/**
 * @Description 付款的回调
 */
interface PayResultListener {

    /**
     * 支付宝支付成功
     */
     fun paySucceed()

    /**
     *  支付宝支付失败
     */
     fun payFail()
}
