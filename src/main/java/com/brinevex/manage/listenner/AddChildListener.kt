/*
 * Declares a callback that hands a successful add-child response to its implementer.
 */
package com.brinevex.manage.listenner

import com.brinevex.manage.network.bean.resp.AddChildResp

/**
 * 添加孩子回调
 */
interface AddChildListener:BaseListener {

    fun AddChildSuccess(resp: AddChildResp)

}
