/*
 * Holds a sign and a push type, both nullable and defaulting to null, so the class can be built
 * with no arguments.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class PushIdReq (
    @SerializedName("sign")
    val sign: String? = null,
    @SerializedName("pushType")
    val pushType: String? = null
)
