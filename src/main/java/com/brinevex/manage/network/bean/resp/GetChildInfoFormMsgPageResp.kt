/*
 * Data holder for student and family member images and sex, keyed by property names.
 */
package com.brinevex.manage.network.bean.resp

data class GetChildInfoFormMsgPageResp(
    val headImg: String?,
    val sex: String?,
    val studentId: String?,
    val studentName: String?,
    val familyImg: String?,
    val familySex: String?,
)
