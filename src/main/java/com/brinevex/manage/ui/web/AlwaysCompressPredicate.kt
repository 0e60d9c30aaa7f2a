/*
 * Luban compression filter that accepts every path, null included, so no image is skipped.
 */
package com.brinevex.manage.ui.web

import top.zibin.luban.CompressionPredicate

object AlwaysCompressPredicate : CompressionPredicate {
    override fun apply(path: String?) = true
}
