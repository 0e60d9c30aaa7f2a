package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * @Description:文章栏目Model
 */
data class ArticleSectionInfo(
    @SerializedName("id") val id:String?,
    @SerializedName("name") val name:String?,
    @SerializedName("BUse") val bUse:Int?,
    @SerializedName("Sort") val sort:Int?,
    @SerializedName("Type") val type:Int?,
    @SerializedName("Level") val level:Int?,
    @SerializedName("Pid") val pid:String?,
    @SerializedName("PName") val pName:String?,
    @SerializedName("CreateUserId") val createUserId:String?,
    @SerializedName("CreateUserName") val createUserName:String?,
    @SerializedName("CreatDateTime") val creatDateTime:String?
)
