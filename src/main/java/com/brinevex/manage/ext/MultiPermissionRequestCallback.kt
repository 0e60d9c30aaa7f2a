/*
 * Holds three replaceable callbacks for a multi-permission request, and each one does nothing by
 * default.
 */
package com.brinevex.manage.ext

/**
 * 多个权限请求的回调类
 */
class MultiPermissionRequestCallback {
    var allGranted: () -> Unit = {}
    var denied: (List<String>) -> Unit = {}
    var explained: (List<String>) -> Unit = {}
}
