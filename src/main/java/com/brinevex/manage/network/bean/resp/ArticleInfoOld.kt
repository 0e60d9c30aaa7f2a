package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * @Description:文章历史内容Model
 */
data class ArticleInfoOld(
    @SerializedName("Id") val id:String?,
    @SerializedName("Ntitle") val ntitle:String?,
    @SerializedName("Nsource") val nsource:String?,
    @SerializedName("Ntype") val ntype:String?,
    @SerializedName("Describe") val describe:String?,
    @SerializedName("Sort") val sort:Int?,
    @SerializedName("ReadIng") val readIng:Int?,
    @SerializedName("CreateUserId") val createUserId:String?,
    @SerializedName("CreateUserName") val createUserName:String?,
    @SerializedName("CreatDateTime") val creatDateTime:String?,
    @SerializedName("ImgUrl") val imgUrl:String?,
    @SerializedName("Author") val author:String?,
    @SerializedName("GiveUp") val giveUp:Int?
)
