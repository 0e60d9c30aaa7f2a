/*
 * Carries one student id, which Gson writes under the key "StudentId".
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class GetSafePolicyReq(
    @SerializedName("StudentId")
    val studentId: String
)
