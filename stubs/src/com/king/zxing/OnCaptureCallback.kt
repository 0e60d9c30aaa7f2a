// Stand-in for zxing-lite 1.x (com.king.zxing), not served: the scan result callback.
package com.king.zxing

interface OnCaptureCallback {
    /** Returning true means the caller handles the result itself. */
    fun onResultCallback(result: String?): Boolean
}
