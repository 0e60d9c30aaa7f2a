package com.brinevex.manage.ui.web

import top.zibin.luban.CompressionPredicate

object OnEventBusCompressPredicate : CompressionPredicate {
    override fun apply(path: String?) = true
}
