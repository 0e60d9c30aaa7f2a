package com.brinevex.manage.ui.main.fragment.home

import com.brinevex.manage.ext.openUrl
import com.google.android.material.textview.MaterialTextView

class ChildAddClick : Function1<MaterialTextView, Unit> {
    override fun invoke(view: MaterialTextView) {
        // Same target as ChildBindClick; the view argument is unused.
        openUrl(url = "care/BannerBind")
    }
}
