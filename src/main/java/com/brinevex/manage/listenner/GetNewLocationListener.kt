/*
 * Delivers the Data part of a new-location response, inheriting showErr for errors.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.GetNewLocationResp

interface GetNewLocationListener : BaseListener {

    fun getNewLocationSuccess(data: GetNewLocationResp.Data)
}
