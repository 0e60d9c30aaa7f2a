/*
 * Wraps a paged article-list reply: a total count, an optional list of ArticleInfo rows, and a
 * code and message.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class ArticleInfoBase(
    @SerializedName("total")
    val total: Int,
    @SerializedName("rows")
    val rows: List<ArticleInfo>?,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
)
