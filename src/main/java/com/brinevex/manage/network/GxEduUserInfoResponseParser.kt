package com.brinevex.manage.network

import com.brinevex.manage.network.bean.resp.GxEduUserInfoResp

/**
 * Binds GxEduResponse to GxEduUserInfoResp; adds no behaviour of its own.
 */
class GxEduUserInfoResponseParser : GxEduResponse<GxEduUserInfoResp>()
