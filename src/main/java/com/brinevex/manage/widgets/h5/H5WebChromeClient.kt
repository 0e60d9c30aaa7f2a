package com.brinevex.manage.widgets.h5

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * H5 页面选择文件时，把回调交给页面（WebActivity 打开相册后回传选择结果）
 */
class H5WebChromeClient(private val callback: OpenFileChooserCallBack) : WebChromeClient() {

    interface OpenFileChooserCallBack {
        fun showFileChooserCallBack(filePathCallback: ValueCallback<Array<Uri>>?)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        callback.showFileChooserCallBack(filePathCallback)
        return true
    }
}
