/*
 * Request body for adding a child; Gson writes each property under its @SerializedName key, and
 * all six fields, relactive included, may be null.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class AddChildReq(
    @SerializedName("headImg")
    val headImg: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("sex")
    val sex: String?,
    @SerializedName("birthday")
    val birthday: String?,
    @SerializedName("relactive")
    val relactive: String?,// 亲属关系
    @SerializedName("userId")
    val userId: String?,

    )
