/*
 * Request body, mapped by Gson, that pairs one student ID with a list of safe policies; each
 * Kotlin property is bound to a capitalised JSON key through @SerializedName, and the nested
 * SafePolicy type describes one entry of that list.
 */
package com.brinevex.manage.network.bean.req

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable. In SafePolicy only id, policyType and buse have no default, so callers
 * must pass them; every other field defaults to null, so an entry can be built from just those
 * three.
 */
data class UpdateSafePolicyReq(
    @SerializedName("StudentId")
    val studentId: String?,
    @SerializedName("SafePolicies")
    val safePolicies: List<SafePolicy>?,
) {
    /**
     * 策略
     */
    data class SafePolicy(
        /**
         * ID
         */
        @SerializedName("Id")
        val id: String?,
        /**
         * 策略名
         */
        @SerializedName("PolicyName")
        val policyName: String? = null,
        /**
         * 类型
         */
        @SerializedName("PolicyType")
        val policyType: String?,
        /**
         * 弹窗提示
         */
        @SerializedName("LockPrompt")
        val lockPrompt: String? = null,
        /**
         * 频度
         */
        @SerializedName("Frequency")
        val frequency: String? = null,
        /**
         * 宽容度
         */
        @SerializedName("Spacious")
        val spacious: String? = null,
        /**
         * 校正正确答案
         */
        @SerializedName("CorrectValue")
        val correctValue: String? = null,
        /**
         * 紧急号码
         */
        @SerializedName("EmergencyMobile")
        val emergencyMobile: String? = null,
        /**
         * 结束时间
         */
        @SerializedName("EndTime")
        val endTime: String? = null,
        /**
         * 生效日期
         */
        @SerializedName("EffDate")
        val effDate: String? = null,
        /**
         * 是否启用
         */
        @SerializedName("Buse")
        val buse: String?,
    )
}
