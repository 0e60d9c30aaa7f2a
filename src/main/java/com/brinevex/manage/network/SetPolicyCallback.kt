/*
 * Logs on a successful response code; other codes and network errors produce no action.
 */
package com.brinevex.manage.network

import com.brinevex.manage.network.bean.resp.BaseResp
import okhttp3.Request

class SetPolicyCallback(): ResultCallback<BaseResp>() {
    override fun onError(request: Request, exception: Exception) {
    }

    override fun onResponse(response: BaseResp) {
        // Codes 200 and 0 both count as success.
        if(response.code==200||
            response.code==0){
            android.util.Log.e("ApiServer","策略设置成功")
        } else {
            //请求错误
        }
    }

}
