/*
 * Gson request body carrying a phone number and a client open type.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class WXbindCodeReq(
    @SerializedName(value = "phone")
    val phone: String?,
    @SerializedName(value = "openType")
    val openType: String?,
)
