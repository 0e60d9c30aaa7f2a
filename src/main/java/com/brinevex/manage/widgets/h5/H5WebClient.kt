package com.brinevex.manage.widgets.h5

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * H5 页面的 WebViewClient：http/https 链接在 WebView 内打开，
 * 其他协议（tel:、weixin:、alipays: 等）交给系统中能处理的应用；没有应用能处理时忽略。
 */
open class H5WebClient : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri = request.url
        if (uri.scheme == "http" || uri.scheme == "https") {
            return false
        }
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
        }
        return true
    }
}
