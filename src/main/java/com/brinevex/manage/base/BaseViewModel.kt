package com.brinevex.manage.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

fun MutableLiveData<ViewAction>.attach(activity: BaseActivity) {
    observe(activity, Observer {
        activity.onActionComing(it)
    })
}

fun MutableLiveData<ViewAction>.attach(fragment: BaseFragment) {
    // Uses the view lifecycle, so call only after onCreateView; observing stops when the view is
    // destroyed.
    observe(fragment.viewLifecycleOwner, Observer { fragment.onActionComing(it) })
}
