/*
 * Paged article query in which sectionId is the only parameter without a default; Gson uses the
 * capitalized JSON keys shown, apart from lowercase pagesize and pageindex.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

/**
 * Left at their defaults, the paging fields ask for page 1 with 10 items.
 */
data class GetArticleReq(
    @SerializedName("Id")
    val id:String?=null,
    @SerializedName("SectionId")
    val sectionId:String?,
    @SerializedName("Title")
    val title:String?=null,
    @SerializedName("Sort")
    val sort:Int?=null,
    @SerializedName("BTop")
    val bTop:Int?=null,
    @SerializedName("BUse")
    val bUse:Int?=null,
    @SerializedName("pagesize")
    val pagesize:Int?=10,
    @SerializedName("pageindex")
    val pageindex:Int?=1,
    @SerializedName("StratTime")
    val stratTime:String?=null,
    @SerializedName("EndTime")
    val endTime:String?=null,

    )
