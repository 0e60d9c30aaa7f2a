// Stand-in for CacheWebView (ren.yale.android:cachewebviewlib), not served: the shared instance only keeps the builder given to init().
package ren.yale.android.cachewebviewlib

class WebViewCacheInterceptorInst private constructor() {

    var builder: WebViewCacheInterceptor.Builder? = null
        private set

    fun init(builder: WebViewCacheInterceptor.Builder) {
        this.builder = builder
    }

    companion object {
        private val instance = WebViewCacheInterceptorInst()

        @JvmStatic
        fun getInstance(): WebViewCacheInterceptorInst = instance
    }
}
