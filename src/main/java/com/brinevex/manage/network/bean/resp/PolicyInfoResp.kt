/*
 * Holds one policy record from a network response, filled by Gson from JSON. Each property is a
 * nullable String whose JSON key comes from its SerializedName annotation, not from the Kotlin
 * name. So sudentId reads "StudentId", and keys such as "DefualtId" must match the server's
 * spelling exactly. Dates and times stay as raw strings, with no parsing here.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * id, policyName, sudentId and policyType have no defaults, so the class has no no-argument
 * constructor. Gson then builds it without running the constructor, which means any missing key
 * ends up null rather than taking its Kotlin default.
 */
data class PolicyInfoResp(

    @SerializedName("Id")
    val id: String?,

    @SerializedName("PolicyName")
    val policyName: String?,

    @SerializedName("DefualtId")
    val defualtId: String? = null,

    @SerializedName("DefualtPolicyName")
    val defualtPolicyName: String? = null,

    @SerializedName("StudentId")
    val sudentId: String?,

    @SerializedName("StudentName")
    val studentName: String? = null,

    @SerializedName("SchoolId")
    val schoolId: String? = null,

    @SerializedName("ManageUser")
    val manageUser: String? = null,

    @SerializedName("RepeatType")
    val repeatType: String? = null,

    @SerializedName("RepeatValue")
    val repeatValue: String? = null,

    @SerializedName("PolicyCode")
    val policyCode: String? = null,

    @SerializedName("GradeName")
    val gradeName: String? = null,

    @SerializedName("GradeId")
    val gradeId: String? = null,

    @SerializedName("EffDate")
    val effDate: String? = null,

    @SerializedName("Spacious")
    val spacious: String? = null,

    @SerializedName("PolicyType")
    val policyType: String?,

    @SerializedName("Sort")
    val sort: String? = null,

    @SerializedName("LockPrompt")
    val lockPrompt: String? = null,

    @SerializedName("Frequency")
    val frequency: String? = null,

    @SerializedName("CorrectValue")
    val correctValue: String? = null,

    @SerializedName("EmergencyName")
    val emergencyName: String? = null,

    @SerializedName("Buse")
    val buse: String? = null,

    @SerializedName("CreateUserId")
    val createUserId: String? = null,

    @SerializedName("CreateUserName")
    val createUserName: String? = null,

    @SerializedName("CreatDateTime")
    val creatDateTime: String? = null,

    @SerializedName("EndTime")
    val endTime: String? = null
)
