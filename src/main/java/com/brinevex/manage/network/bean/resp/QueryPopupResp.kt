/*
 * Holds one popup record from the server; since no SerializedName annotations are given, each
 * property name must match its JSON key exactly.
 */
package com.brinevex.manage.network.bean.resp

data class QueryPopupResp(
    val createTime: String,
    val cycle: Int,
    val endTime: String,
    val id: String,
    val img: String,
    val isForce: Int,
    val isRedirect: Int,
    val name: String,
    val pageType: Int,
    val popupStatus: Int,
    val position: Int,
    val redirectUrl: String,
    val startTime: String,
    val target: Int,
    val updateTime: String
)
