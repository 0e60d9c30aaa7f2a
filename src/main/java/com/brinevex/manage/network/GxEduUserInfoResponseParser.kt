package com.brinevex.manage.network

import com.brinevex.manage.network.bean.resp.GxEduUserInfoResp

/**
 * Binds GxEduResponseParser to GxEduUserInfoResp; adds no behaviour of its own.
 */
class GxEduUserInfoResponseParser : GxEduResponseParser<GxEduUserInfoResp>()
