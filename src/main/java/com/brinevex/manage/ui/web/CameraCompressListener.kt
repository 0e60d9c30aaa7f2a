/*
 * Turns Luban's compressed photo into a JPEG data URI, sends it to the page through
 * WebActivity.execJs, then deletes the compressed file and the camera's temporary photo; the start
 * and error callbacks do nothing.
 */
package com.brinevex.manage.ui.web

import com.brinevex.manage.utils.ImageUtil
import java.io.File
import top.zibin.luban.OnCompressListener

/**
 * 图片压缩完成后的回调
 */
class CameraCompressListener(private val activity: WebActivity): OnCompressListener {
    override fun onStart() = Unit

    override fun onSuccess(file: File?) {
        val base64 = ImageUtil.file2Base64(file)
        val js = H5Constant.CallBack.getCameraResult(
            base64,
        )
        activity.execJs(js)
        file?.delete()
        File("/sdcard/Android/data/com.brinevex.manage/cache/tmp.jpg")
            .delete()
    }

    override fun onError(e: Throwable?) = Unit
}
