/*
 * Holds route path strings, grouped by screen into nested objects, for navigation targets.
 */
package com.brinevex.manage

object RouterPath {

    object Guide{
        const val GUIDE = "/guide/index"
    }

    object Login {
        const val INDEX = "/login/index"
    }

    object Main {
        const val INDEX = "/home/index"
    }

    object H5{
        const val INDEX = "/h5/index"
    }

    object SCAN{
        const val INDEX = "/scan/index"
    }

}
