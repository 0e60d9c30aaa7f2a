package com.brinevex.manage

import com.alibaba.android.arouter.core.LogisticsCenter

/**
 * Registers the route tables that arouter-compiler generates (com.alibaba.android.arouter.routes.*) by class
 * name, before ARouter.init, as the arouter-register Gradle plugin's code in LogisticsCenter.loadRouterMap()
 * would: a Maven build run under Robolectric has neither that plugin nor dex files for init's scan.
 */
object RouteRegistry {
    private const val ROUTES = "com.alibaba.android.arouter.routes.ARouter\$\$"

    /** The app's AROUTER_MODULE_NAME (pom.xml: the artifactId) and arouter-api's own module. */
    private val MODULES = arrayOf("app", "arouterapi")

    fun registerBeforeInit() {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (module in MODULES) {
            for (kind in arrayOf("Root", "Providers", "Interceptors")) {
                val name = "$ROUTES$kind\$\$$module"
                try {
                    Class.forName(name, false, RouteRegistry::class.java.classLoader)
                } catch (e: ClassNotFoundException) {
                    continue
                }
                register.invoke(null, name)
            }
        }
    }
}
