/*
 * Holds the server's JSON reply to adding a child. Gson maps the top-level msg and code keys and a
 * nested data object onto these classes by their serialized names.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class AddChildResp(
    @SerializedName("msg")
    val msg: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val data: Data
) {
    /**
     * Data carries the created child record. Every field is kept as a string, dates included,
     * exactly as the server sends it under each key.
     */
    data class Data(
        @SerializedName("name")
        val name: String,
        @SerializedName("createTime")
        val createTime: String,
        @SerializedName("userId")
        val userId: String,
        @SerializedName("birthday")
        val birthday: String,
        @SerializedName("sex")
        val sex: String,
        @SerializedName("headImg")
        val headImg: String,
        @SerializedName("relactive")
        val relactive: String
    )
}
