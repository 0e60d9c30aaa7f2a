/*
 * Groups eight string fields for sharing; withShareTicket and miniProgramType are also kept as
 * text.
 */
package com.brinevex.manage.network.bean.resp

data class H5WxSharePresentsResp(
    val webpageUrl: String,
    val userName: String,
    val path: String,
    val hdImageData: String,
    val withShareTicket: String,
    val miniProgramType: String,
    val title: String,
    val description: String,
)
