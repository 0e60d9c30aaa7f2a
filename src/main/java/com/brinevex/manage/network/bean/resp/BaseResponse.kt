package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * statuscode : 0
 * message : 成功
 * issucceed : true
 * dataresult : {"loginRet":0,"xtoken":"<xtoken>","productkey":"<productkey>","userguid":"<userguid>","xaudience":"<xaudience>"}
 */
data class BaseResponse<T>(
    @SerializedName("dataresult") val dataresult: T?,
    @SerializedName("issucceed") val issucceed: Boolean?,
    @SerializedName("message") val message: String?,
    @SerializedName("statuscode") val statuscode: String?
)
