/*
 * Bundles share content: bitmap is a String, type an Int.
 */
package com.brinevex.manage.network.bean.resp

data class H5WxShareResp(
    val bitmap: String,
    val desc: String,
    val title: String,
    val url: String,
    val type: Int
)
