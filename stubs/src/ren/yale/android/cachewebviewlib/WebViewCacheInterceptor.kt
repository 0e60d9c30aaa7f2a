// Stand-in for CacheWebView (ren.yale.android:cachewebviewlib), not served: only the settings builder (no cache work).
package ren.yale.android.cachewebviewlib

import android.content.Context

class WebViewCacheInterceptor private constructor() {

    class Builder(context: Context) {
        val context: Context = context.applicationContext
    }
}
