package com.brinevex.manage.ui.main.fragment.home

import com.brinevex.manage.ext.openUrl
import com.google.android.material.textview.MaterialTextView

class ChildBindClick : (MaterialTextView) -> Unit {
    override fun invoke(view: MaterialTextView) {
        // The view is ignored; every tap opens the relative care/BannerBind page.
        openUrl(url = "care/BannerBind")
    }
}
