/*
 * String response codes, with two success values and one token-expiry value.
 */
package com.brinevex.manage.network

object ResponseCode {

    /** 请求成功 */
    const val SUCCESS = "200"
    const val SUCCESSES = "0"

    /** token过期 */
    const val TOKEN_ERROR = "400"
}
