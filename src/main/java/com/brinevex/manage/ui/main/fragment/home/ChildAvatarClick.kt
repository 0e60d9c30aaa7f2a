package com.brinevex.manage.ui.main.fragment.home

import com.brinevex.manage.ext.openUrlWithHeadUrl
import com.brinevex.manage.widgets.CircleImageView

class ChildAvatarClick : (CircleImageView) -> Unit {
    override fun invoke(view: CircleImageView) {
        // The tapped view is unused; every tap opens the same student detail page.
        openUrlWithHeadUrl(url = "studentDetail")
    }
}
