/*
 * Article section query with every parameter optional; only bUse has a non-null default, 1, so a
 * no-argument instance still carries BUse = 1.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

data class GetArticleSectionReq(
    @SerializedName("Id")
    val id:String?=null,
    @SerializedName("Name")
    val name:String?=null,
    @SerializedName("BUse")
    val bUse:Int?=1,
    @SerializedName("Sort")
    val sort:Int?=null,
    @SerializedName("Type")
    val type:Int?=null,
    @SerializedName("Level")
    val level:Int?=null,
    @SerializedName("Pid")
    val pid:String?=null,
)
