/*
 * Receives the result of a BaseResp request; errors and every response code, success or not, are
 * accepted without any action.
 */
package com.brinevex.manage.network

import com.brinevex.manage.network.bean.resp.BaseResp
import okhttp3.Request

class PostParentsLocationCallback(): ResultCallback<BaseResp>() {
    override fun onError(request: Request, exception: Exception) {
    }

    override fun onResponse(response: BaseResp) {
        when(response.code){
            200,0 ->{}
            else ->{}
        }
    }
}
