/*
 * Carries one nullable id, which Gson writes under the capitalized key "Id".
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class GetParentInfoReq(
    @SerializedName("Id")
    val id: String?
)
