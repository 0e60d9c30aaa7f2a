/*
 * Holds three nullable strings that Gson writes under the capitalized keys Id, AppType and
 * ImgType.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

/**
 * Is a plain class, not a data class, so it has no generated equals, copy or toString.
 */
class HomeBannerReq(
    @SerializedName("Id")
    val id: String?,
    @SerializedName("AppType")
    val appType: String?,
    @SerializedName("ImgType")
    val imgType: String?
)
