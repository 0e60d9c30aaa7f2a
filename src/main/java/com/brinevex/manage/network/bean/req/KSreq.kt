package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

/**
 * Holds four nullable strings serialized under keys that match their property names;
 * purchaseAmount is sent as text, not as a number.
 */
data class KSreq (
    @SerializedName("oaId")
    val oaId: String?,
    @SerializedName("os")
    val os: String?,
    @SerializedName("eventType")
    val eventType: String?,
    @SerializedName("purchaseAmount")
    val purchaseAmount: String?
)
