// Stand-in for MSA OAID (com.bun.miitmdid.core.JLibrary), not served: a plain stand-in, nothing to load.
package com.bun.miitmdid.core

import android.content.Context

object JLibrary {

    @JvmStatic
    fun InitEntry(context: Context?) {
    }
}
