/*
 * With no SerializedName, the JSON keys must match these names exactly, including the capitalised
 * Lat and Lng.
 */
package com.brinevex.manage.network.bean.resp

data class H5GetLocationResp(
    val Lat: String,
    val Lng: String,
    val address: String?
)
