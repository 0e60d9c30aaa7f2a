/*
 * Exposes the host Activity's ViewModelStore as a zero-argument function, so view models live in
 * the Activity's store rather than the fragment's.
 */
package com.brinevex.manage.ui.main.fragment.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * 提供宿主Activity的ViewModelStore
 */
class ActivityViewModelStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore {
        // This throws unless the fragment is attached.
        val activity = fragment.requireActivity()
        return activity.viewModelStore
    }
}
