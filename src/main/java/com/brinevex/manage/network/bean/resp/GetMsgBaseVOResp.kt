/*
 * Message payload grouping a system entry, a school entry and push entries, all GetMsgResp.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class GetMsgBaseVOResp(
    @SerializedName("systemVo")
    val systemVo: GetMsgResp,
    @SerializedName("schoolVo")
    val schoolVo: GetMsgResp,
    @SerializedName("pushs")
    val pushs: List<GetMsgResp>,
)
