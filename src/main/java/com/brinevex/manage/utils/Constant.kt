package com.brinevex.manage.utils

/**
 * 进程内的会话标记（不持久化）
 */
object Constant {

    //当前孩子是否为有效VIP
    var isVip: Boolean = false

    //孩子端版本过低需要更新时为 true：此时不打开 H5 页面，并强制回到首页
    var childVersionRight: Boolean = false
}
