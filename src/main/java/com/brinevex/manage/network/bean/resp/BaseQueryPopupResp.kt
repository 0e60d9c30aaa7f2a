/*
 * Response carrying message, code and a list of QueryPopupResp items.
 */
package com.brinevex.manage.network.bean.resp

data class BaseQueryPopupResp(val msg:String, val code:Int,
                         val data:List<QueryPopupResp>)
