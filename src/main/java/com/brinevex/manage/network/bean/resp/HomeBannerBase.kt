/*
 * Wraps a banner list response: rows of HomeBanner items, a string total and a status code.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class HomeBannerBase(
    @SerializedName("total")
    val total: String?,
    @SerializedName("rows")
    val rows: List<HomeBanner>,

    @SerializedName("code")
    val code: Int
)
