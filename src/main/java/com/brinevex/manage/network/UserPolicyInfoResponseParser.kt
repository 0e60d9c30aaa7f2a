/*
 * Binds ResponseParser to UserPolicyInfoResp and adds no behaviour of its own.
 */
package com.brinevex.manage.network

import com.brinevex.manage.network.bean.resp.UserPolicyInfoResp

class UserPolicyInfoResponseParser: ResponseParser<UserPolicyInfoResp>() {

}
