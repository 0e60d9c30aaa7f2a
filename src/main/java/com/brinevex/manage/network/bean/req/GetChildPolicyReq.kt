/*
 * Child policy request holding one nullable id, sent under JSON key Id.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class GetChildPolicyReq(
    @SerializedName("Id")
    val id:String?,
)
