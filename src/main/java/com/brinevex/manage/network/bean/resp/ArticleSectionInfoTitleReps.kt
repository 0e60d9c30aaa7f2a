package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * @Description:文章栏目外层Model
 */
data class ArticleSectionInfoTitleReps(
    @SerializedName("total") val total:Int,
    @SerializedName("rows")
    val rows: List<ArticleSectionInfo>?,
    @SerializedName("code") val code:Int,
    @SerializedName("msg") val msg:String,
)
