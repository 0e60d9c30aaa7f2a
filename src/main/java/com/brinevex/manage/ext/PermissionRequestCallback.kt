/*
 * Holds replaceable single-permission callbacks. Each receives a permission string and does
 * nothing by default.
 */
package com.brinevex.manage.ext

class PermissionRequestCallback {
    var granted: (String) -> Unit = {}
    var denied: (String) -> Unit = {}
    var explained: (String) -> Unit = {}
}
