/*
 * Handles the BaseResp result by ignoring both errors and every response.
 */
package com.brinevex.manage.network

import com.brinevex.manage.network.bean.resp.BaseResp
import okhttp3.Request

class SetKsDataCallback(): ResultCallback<BaseResp>(){

    override fun onError(request: Request, exception: Exception) {
    }

    override fun onResponse(response: BaseResp) {
    }
}
