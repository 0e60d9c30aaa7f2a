/*
 * Carries a nullable user id, which Gson writes under the key "userId".
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class GetUserInfoReq(
    @SerializedName("userId")
    val userId: String?
)
