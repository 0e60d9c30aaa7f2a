/*
 * Carries title bar settings that Gson reads from the JSON keys named in each SerializedName. The
 * key rColor fills the property rTxtColor.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * All fields but clearNaviAndColorWhite are nullable, so callers must handle missing values.
 */
data class H5StatusBarResp(
    @SerializedName("title")
    val title: String?,
    @SerializedName("isTitleBar")
    val isTitleBar: Int?,
    //背景色
    @SerializedName("bgcolor")
    val bgcolor: String?,
    //字体色
    @SerializedName("titcolor")
    val titcolor: String?,
    //右边的文字
    @SerializedName("rTxt")
    val rTxt: String?,
    //右边文案显示色
    @SerializedName("rColor")
    val rTxtColor: String?,
    @SerializedName("clearNaviAndColorWhite")
    val clearNaviAndColorWhite: Boolean,
)
