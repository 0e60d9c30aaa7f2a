/*
 * Holds app usage timeline data with a showTemplate flag that is true by default.
 */
package com.brinevex.manage.ui.main.fragment.home.entity

import com.brinevex.manage.network.bean.resp.HomePageDataRespNew

data class ChildAppUseLineWrapper(val appUseTimeLineData:HomePageDataRespNew.Data,val showTemplate:Boolean=true)
