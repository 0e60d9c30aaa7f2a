/*
 * Carries one user id, which Gson writes under the JSON key "userId".
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class GetHomePageDataReq(
    @SerializedName("userId")
    val userId: String
)
