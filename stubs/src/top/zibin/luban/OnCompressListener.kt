// Stand-in for Luban 1.x (top.zibin:Luban), not served: the compression callbacks (called on the main thread).
package top.zibin.luban

import java.io.File

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(e: Throwable?)
}
