/*
 * Holds payment parameters as strings; package is backquoted because it is a Kotlin keyword.
 */
package com.brinevex.manage.network.bean.resp

data class H5WechatPayResp(
    val appid: String,
    val noncestr: String,
    val `package`: String,
    val partnerid: String,
    val prepayid: String,
    val sign: String,
    val timestamp: String
)
