/*
 * Holds one child location entry with mostly nullable fields; state and sex default to "0",
 * locationStatus to 0, and showTemplate and showVip to false.
 */
package com.brinevex.manage.ui.main.fragment.home.entity

import com.brinevex.manage.network.bean.resp.HomePageDataRespNew

data class ChildLocationWrapper(
    val state: String?="0",
    var time: String?,
    val desc: String?,
    var data: HomePageDataRespNew.Data.LocationList?=null,
    val showTemplate:Boolean=false,
    var showVip:Boolean=false,
    var sex: String? = "0",
    var headImg:String?=null,
    var locationStatus:Int?=0
)
