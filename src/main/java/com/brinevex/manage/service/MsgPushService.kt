/*
 * Subclasses the igexin PushService without adding anything; all behavior is inherited.
 */
package com.brinevex.manage.service

import com.igexin.sdk.PushService

class MsgPushService : PushService() {

}
