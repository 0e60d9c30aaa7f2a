/*
 * Has no annotations, so Gson uses the property names PayWay, ProductId and StudentId as the JSON
 * keys.
 */
package com.brinevex.manage.network.bean.req

data class GetPayInfoReq(
    val PayWay: String,
    val ProductId: String,
    val StudentId: String
)
