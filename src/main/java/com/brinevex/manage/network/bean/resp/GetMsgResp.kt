/*
 * Holds one message record: sender, title, body, message type, read state and creation time, plus
 * a person's name, avatar and sex for display.
 */
package com.brinevex.manage.network.bean.resp

/**
 * Every parameter has a default, so an instance can be built with no arguments; studentId and
 * senderId fall back to empty strings, not null.
 */
data class GetMsgResp(
    var id: String? = "",
    var studentId: String = "",
    var senderId: String = "",
    var title: String? = null,
    var content: String? = null,
    var msgType: String? = null,
    var readType: String? = null,
    var createTime: String? = null,
    var delFlag : String? = null,
    var name: String? = null,
    val number:Int? = 0,
    var headImg : String? = null,
    var sex : String? = null
)
