/*
 * Handles the HomePageDataResp result by ignoring both errors and responses.
 */
package com.brinevex.manage.network

import com.brinevex.manage.network.bean.resp.HomePageDataResp
import okhttp3.Request

class SetPushIdCallback(): ResultCallback<HomePageDataResp>() {
    override fun onError(request: Request, exception: Exception) {
    }

    override fun onResponse(response: HomePageDataResp) {
    }
}
