/*
 * Shows one web page under a title bar, with JavaScript on and links opened inside the same
 * WebView.
 */
package com.brinevex.manage.ui.clear

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.brinevex.manage.R

/**
 * 显示用户协议 / 隐私政策等静态网页：标题栏 + WebView（不注册 H5 交互接口）
 * Intent 参数："my_web" 网页地址，"title" 标题
 */
class ActivityClear : AppCompatActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.widget_activity_clear)
        findViewById<TextView>(R.id.widget_clear_title).text = intent.getStringExtra("title")
        webView = findViewById(R.id.widget_clear_webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        findViewById<View>(R.id.widget_clear_back).setOnClickListener {
            // Back walks the page history first and closes the screen only when no history is
            // left.
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
        // A missing my_web extra loads an empty string instead of throwing.
        webView.loadUrl(intent.getStringExtra("my_web") ?: "")
    }
}
