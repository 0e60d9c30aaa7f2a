/*
 * Holds the optional pieces of home screen data, such as the policy text, action list, real-time
 * messages, app-use line, usage statistics and location.
 */
package com.brinevex.manage.ui.main.fragment.home.entity

import com.brinevex.manage.network.bean.resp.HomePageDataRespNew

data class HomeDataWrapper(
    var currentPolicyString: String? = null,
    var homeActionListWrapper: HomeActionListWrapper? = null,
    var childRTMsgWrapper: ChildRTMsgWrapper? = null,
    var useAppLineWrapper: ChildAppUseLineWrapper? = null,
    var usageStatistics: HomePageDataRespNew.Data? = null,
    var locationWrapper: ChildLocationWrapper? = null
) {
}
