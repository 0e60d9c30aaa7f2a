// Stand-in for KProgressHUD (com.kaopiz:kprogresshud), not served: a plain progress dialog with a label.
package com.kaopiz.kprogresshud

import android.app.ProgressDialog
import android.content.Context

@Suppress("DEPRECATION")
class KProgressHUD private constructor(private val context: Context?) {

    /**
     * This stub has only the spinner style, while KProgressHUD also has pie, annular and bar
     * styles.
     */
    enum class Style { SPIN_INDETERMINATE }

    private var label: String? = null
    private var cancellable = true
    private var dimAmount = 0f
    private var animationSpeed = 1
    private var style = Style.SPIN_INDETERMINATE

    /** Made on the first show(), against the context given to create(). */
    private var dialog: ProgressDialog? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun setStyle(style: Style): KProgressHUD {
        this.style = style
        return this
    }

    fun setLabel(label: String?): KProgressHUD {
        this.label = label
        dialog?.setMessage(label)
        return this
    }

    fun setCancellable(cancellable: Boolean): KProgressHUD {
        this.cancellable = cancellable
        dialog?.setCancelable(cancellable)
        return this
    }

    /**
     * The speed is stored and never used here, while KProgressHUD uses it to scale the spinner
     * animation.
     */
    fun setAnimationSpeed(scale: Int): KProgressHUD {
        animationSpeed = scale
        return this
    }

    fun setDimAmount(dimAmount: Float): KProgressHUD {
        this.dimAmount = dimAmount
        dialog?.window?.setDimAmount(dimAmount)
        return this
    }

    fun show(): KProgressHUD {
        val d = dialog ?: ProgressDialog(context).also { dialog = it }
        d.isIndeterminate = style == Style.SPIN_INDETERMINATE
        d.setMessage(label)
        d.setCancelable(cancellable)
        d.show()
        d.window?.setDimAmount(dimAmount)
        return this
    }

    fun dismiss() {
        dialog?.let { if (it.isShowing) it.dismiss() }
    }

    companion object {
        @JvmStatic
        fun create(context: Context?): KProgressHUD = KProgressHUD(context)
    }
}
