/*
 * Holds a Gson-parsed reply whose msg and code sit beside a list of Data entries; each entry
 * carries two lists with the same field layout, Tp and D, plus a status number and a policy code
 * string.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class StudentModeResp(
    @SerializedName("msg")
    val msg: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val `data`: List<Data>
) {
    /**
     * Gson fills each property from the JSON key in its SerializedName, so a key missing from the
     * reply leaves that property null despite its non-null type.
     */
    data class Data(
        @SerializedName("tp")
        val tp: List<Tp>,
        @SerializedName("t")
        val t: String,
        @SerializedName("d")
        val d: List<D>,
        @SerializedName("currentStatus")
        val currentStatus: Int,
        @SerializedName("currentPolicyCode")
        val currentPolicyCode: String
    )

    data class Tp(
        @SerializedName("p")
        val p: String,
        @SerializedName("e1")
        val e1: String,
        @SerializedName("t")
        val t: Int,
        @SerializedName("s1")
        val s1: String,
        @SerializedName("e")
        val e: String,
        @SerializedName("ub")
        val ub: String,
        @SerializedName("s")
        val s: String
    )

    /**
     * Has exactly the fields of Tp but is a separate type, so values from the two lists cannot be
     * mixed without conversion.
     */
    data class D(
        @SerializedName("p")
        val p: String,
        @SerializedName("e1")
        val e1: String,
        @SerializedName("t")
        val t: Int,
        @SerializedName("s1")
        val s1: String,
        @SerializedName("e")
        val e: String,
        @SerializedName("ub")
        val ub: String,
        @SerializedName("s")
        val s: String
    )
}
