/*
 * Models a child account as the server returns it, for Gson to fill from JSON. The top-level
 * record holds profile strings plus nested records for lock screen, device, school, class, VIP
 * status and a menu list. Each property is bound by its @SerializedName key, which keeps the
 * server's exact spelling and case. A Kotlin property can be renamed without effect, but changing
 * a key string breaks the mapping. The types hold no logic and share no state.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

/**
 * Every property here is nullable, so a missing key and an explicit JSON null both arrive as null.
 * Callers must check before use, for example studentMobile?.mobileAcitve?.activeTime.
 */
data class ChildInfo(
    @SerializedName("userId")
    val userId: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("userName")
    val userName: String?,
    @SerializedName("sex")
    val sex: String?,
    @SerializedName("GradeId")
    val gradeId: String?,
    @SerializedName("Birthday")
    val birthday: String?,
    @SerializedName("headImg")
    val headImg: String?,
    @SerializedName("studentLockScreen")
    val studentLockScreen: StudentLockScreen?,
    @SerializedName("studentMobile")
    val studentMobile: StudentMobile?,
    @SerializedName("studentSchool")
    val studentSchool: StudentSchool?,
    @SerializedName("studentClass")
    val studentClass: StudentClass?,
    @SerializedName("studentVip")
    val studentVip: StudentVip?,
    @SerializedName("appMenuList")
    val appMenuList: List<AppMenuList>?
) {

    data class StudentLockScreen(
        @SerializedName("id")
        val id: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("code")
        val code: String?,
        @SerializedName("b_use")
        val b_use: Int?
    )

    /**
     * enableTrail is a non-null Int, unlike its neighbours. Gson does not fail when that key is
     * missing but leaves the primitive at 0, so a 0 cannot be told apart from an absent value.
     */
    data class StudentMobile(
        @SerializedName("id")
        val id: String?,
        @SerializedName("phoneModel")
        val phoneModel: String?,
        @SerializedName("macAddr")
        val macAddr: String?,
        @SerializedName("enableTrail")
        val enableTrail: Int,
        @SerializedName("ActiveState")
        val activeState: String?,
        @SerializedName("mobileActive")
        val mobileAcitve: MobileAcitve?,
        @SerializedName("updateState")
        val updateState: String?
    ){
        /**
         * Keys here are capitalised ("Id", "ActiveTime"), while the parent uses "id". Every value,
         * including counts such as bindDays, arrives as a String and must be parsed by the caller.
         */
        data class MobileAcitve(
            @SerializedName("Id")
            val id: String?,
            @SerializedName("ActiveTime")
            val activeTime: String?,
            @SerializedName("ActiveCode")
            val activeCode: String?,
            @SerializedName("BBindNumber")
            val bBindNumber: String?,
            @SerializedName("BindDays")
            val bindDays: String?,
            @SerializedName("ActiveMonths")
            val activeMonths: String?,
            @SerializedName("ActiveDes")
            val activeDes: String?,
            @SerializedName("ActiveState")
            val activeState: String?,
            @SerializedName("StartTime")
            val startTime: String?,
            @SerializedName("EndTime")
            val endTime: String?
        )
    }

    data class StudentSchool(
        @SerializedName("Id")
        val id: String?,
        @SerializedName("SchoolName")
        val schoolName: String?
    )

    data class StudentClass(
        @SerializedName("Id")
        val id: String?,
        @SerializedName("ClassName")
        val className: String?,
        @SerializedName("State")
        val state: String?,
        @SerializedName("SchoolServerStudentId")
        val schoolServerStudentId: String?
    )

    /**
     * startTime and endTime are kept as raw strings with no parsing, so their format is whatever
     * the server sends.
     */
    data class StudentVip(
        @SerializedName("startTime")
        val startTime: String?,
        @SerializedName("endTime")
        val endTime: String?,
        @SerializedName("activeDays")
        val activeDays: String?,
        @SerializedName("activeState")
        val activeState: String?,
        @SerializedName("type")
        val type: String?
    )

    /**
     * type and sort are non-null Ints, so either one becomes 0 when its key is absent.
     */
    data class AppMenuList(
        @SerializedName("type")
        val type: Int,
        @SerializedName("sort")
        val sort: Int,
        @SerializedName("name")
        val name: String?
    )


}
