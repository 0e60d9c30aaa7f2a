/*
 * Describes the JSON shape of a push message for Gson: the message fields sit one level down
 * inside a nameValuePairs object, and the student ID sits a further level down inside Content.
 */
package com.brinevex.manage.network.bean.resp

import com.google.gson.annotations.SerializedName

data class PushPayload(
    @SerializedName("nameValuePairs")
    val nameValuePairs: NameValuePairs
) {
    /**
     * Every field is nullable, so a key missing from the message comes back as null.
     */
    data class NameValuePairs(
        @SerializedName("BUse")
        val bUse: String?,
        @SerializedName("PckName")
        val pckName: String?,
        @SerializedName("MsgId")
        val msgId: String?,
        @SerializedName("ActionName")
        val actionName: String?,
        @SerializedName("Title")
        val title: String?,
        @SerializedName("Describe")
        val describe: String?,
        @SerializedName("Content")
        val content: Content?,
        @SerializedName("TodoTime")
        val todoTime: Int?,
        @SerializedName("MsgType")
        val msgType: String?
    )

    data class Content(
        @SerializedName("StudentId")
        val studentId: String?
    )
}
