package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * 用户策略信息
 *
 * @property activePolicyType 当前激活的策略类型
 * @property userPolicies 用户策略列表
 * */
data class UserPolicyInfoResp(
    @SerializedName("SchoolOpenType")
    val schoolOpenType: String? = null,
    @SerializedName("ActivePolicyType")
    val activePolicyType: String? = null,
    @SerializedName("UserPolicies")
    val userPolicies: List<PolicyInfoResp>
)
