/*
 * Base fragment that, once its view exists, optionally pads the root by the status bar height and
 * paints the common background. It lazily owns a progress HUD and a ChildUpdateStateDialog tied to
 * the host activity. Subclasses change behaviour by overriding the three flags. Status bar padding
 * defaults to off here, unlike in BaseActivity.
 */
package com.brinevex.manage.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.brinevex.manage.R
import com.brinevex.manage.widgets.ChildUpdateStateDialog
import com.gyf.immersionbar.ImmersionBar
import com.kaopiz.kprogresshud.KProgressHUD

abstract class BaseFragment : Fragment {

    open val useCommonBg = true

    open val fixStatusBarHeight = false

    open val fullscreen = false

    /**
     * Built on first use, against the fragment's own host activity.
     */
    open val mKProgressHUD: KProgressHUD by lazy {
        KProgressHUD.create(requireActivity())
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel("正在加载...")
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
    }

    /**
     * Created on first access; needs the fragment to be attached, since requireActivity throws
     * otherwise.
     */
    open val childStateDialog by lazy { ChildUpdateStateDialog(requireActivity(), 0) }

    constructor()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assumes the fragment's root view is a ViewGroup.
        val rootView = view as ViewGroup
        fixTopPadding(rootView)
        if (useCommonBg) {
            rootView.setBackgroundResource(R.color.common_background)
        }
    }

    open fun onActionComing(viewAction: ViewAction) {

    }

    private fun fixTopPadding(rootView: ViewGroup) {
        if (fullscreen || !fixStatusBarHeight) {
            return
        }
        rootView.setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0)
    }


    open fun showLoading(text:String){
        // A call while the HUD is already showing is ignored, so the new label is not applied.
        if (!mKProgressHUD.isShowing) {
            mKProgressHUD.apply {
                setLabel(text)
                show()
            }
        }
    }

    open fun showLoadingWithOutBack(text:String){
        if (!mKProgressHUD.isShowing) {
            mKProgressHUD.apply {
                setLabel(text)
                // The HUD instance is shared and showLoading never resets this flag, so later
                // loadings also stay non-cancellable.
                setCancellable(false)
                show()
            }
        }
    }

    open fun hideLoading(){
        mKProgressHUD.dismiss()
    }
}
