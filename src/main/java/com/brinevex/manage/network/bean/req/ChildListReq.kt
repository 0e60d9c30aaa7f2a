/*
 * Child list query; userId is a mutable var that defaults to null.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class ChildListReq(
    @SerializedName("userId")
    var userId: String? = null
)
