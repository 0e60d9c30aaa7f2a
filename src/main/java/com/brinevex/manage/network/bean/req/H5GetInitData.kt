/*
 * Holds four required strings with no annotations, so their property names become the JSON keys,
 * including the lowercase "userid".
 */
package com.brinevex.manage.network.bean.req

data class H5GetInitData(
    val token:String,
    val userid: String,
    val studentId:String,
    val student:String
)
