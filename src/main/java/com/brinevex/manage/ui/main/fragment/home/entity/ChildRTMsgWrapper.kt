/*
 * Holds possibly null real-time home data with a showTemplate flag that is true by default.
 */
package com.brinevex.manage.ui.main.fragment.home.entity

import com.brinevex.manage.network.bean.resp.HomePageDataRespNew

data class ChildRTMsgWrapper(val realTimeData:HomePageDataRespNew.Data?,val showTemplate:Boolean=true)
