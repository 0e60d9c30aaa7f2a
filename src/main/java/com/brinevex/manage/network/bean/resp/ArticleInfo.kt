/*
 * Describes one article as Gson reads it from JSON. Each property is bound to the key in its
 * SerializedName annotation rather than to its Kotlin name.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * Some keys differ from their property names: icon1 fills icon, createdTime fills creatDateTime,
 * and capitalised keys such as SectionName, BTop and ReadCount fill lower-camel properties.
 * readNum is the only non-nullable number, and readCount is the only var.
 */
data class ArticleInfo (
    @SerializedName("id")
    val id: String?,
    @SerializedName("sectionId")
    val sectionId: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("icon1")
    val icon: String?,
    @SerializedName("icon2")
    val icon2: String?,
    @SerializedName("icon3")
    val icon3: String?,
    @SerializedName("content")
    val content: String?,
    @SerializedName("sort")
    val sort: Int?,
    @SerializedName("topState")
    val topState: String?,
    @SerializedName("useState")
    val useState: String?,
    @SerializedName("readNum")
    val readNum: Int,
    @SerializedName("source")
    val source: String?,
    @SerializedName("tagIds")
    val tagIds: String?,
    @SerializedName("contentPrice")
    val contentPrice: String?,
    @SerializedName("createdTime")
    val creatDateTime: String?,
    @SerializedName("updatedTime")
    val updatedTime: String?,
    @SerializedName("SectionName")
    val sectionName: String?,
    @SerializedName("BTop")
    val bTop: Int?,
    @SerializedName("BUse")
    val bUse: Int?,
    @SerializedName("ReadCount")
    var readCount: Int?,
    @SerializedName("CreateUserId")
    val createUserId: String?,
    @SerializedName("CreateUserName")
    val createUserName: String?
)
