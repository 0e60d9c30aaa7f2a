/*
 * Base view model that keeps one MutableLiveData per class type, created lazily in a map. Its
 * attach extensions deliver ViewAction values to an activity's or fragment's onActionComing. Work
 * runs on rxLifeScope through a WorkLife that holds the body and the start, error and finally
 * hooks. A hook returning true suppresses the matching default: showing loading, logging the
 * error, or dismissing loading. countDown and waitUtil run timed coroutines on viewModelScope.
 */
package com.brinevex.manage.base

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.rxLifeScope
import androidx.lifecycle.viewModelScope
import com.brinevex.manage.ext.debug
import com.brinevex.manage.ext.dismissLoading
import com.brinevex.manage.ext.msg
import com.brinevex.manage.ext.seconds
import com.brinevex.manage.ext.showLoading
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow

fun MutableLiveData<ViewAction>.attach(activity: BaseActivity) {
    observe(activity, Observer {
        activity.onActionComing(it)
    })
}

fun MutableLiveData<ViewAction>.attach(fragment: BaseFragment) {
    // Uses viewLifecycleOwner, which throws if no view exists yet, so call this only after the
    // fragment's view is created.
    observe(fragment.viewLifecycleOwner, Observer { fragment.onActionComing(it) })
}

abstract class BaseViewModel : ViewModel() {
    private var liveDataMap: HashMap<Class<*>, MutableLiveData<*>>? = null;

    open val action:MutableLiveData<ViewAction> by lazy { getObserver(ViewAction::class.java) };

    /**
     * Returns the same instance for a type on every call; the cast is unchecked, so each Class key
     * must only ever be used for LiveData of that type.
     */
    fun <T> getObserver(type: Class<T>): MutableLiveData<T> {
        if (liveDataMap == null) {
            liveDataMap = HashMap()
        }
        if (liveDataMap?.get(type) == null) {
            liveDataMap?.put(type, MutableLiveData<T>())
        }
        return liveDataMap?.get(type) as MutableLiveData<T>
    }

    /**
     * Only the body is set, and every hook keeps its false-returning default, so onWorkStart,
     * onWorkError and onWorkFinally always run.
     */
    fun doWork(block: suspend CoroutineScope.() -> Unit) {
        val life = WorkLife()
        life.work(block)
        rxLifeScope.launch(life.funcWork,
            {
                if (!life.funcOnError.invoke(it)) onWorkError(it)
            },
            {
                if (!life.funcOnStart.invoke()) onWorkStart()
            },
            {
                if (!life.funcOnFinally.invoke()) onWorkFinally()
            }
        )
    }

    /**
     * The builder may set any of the four functions; for example, onError { true } skips
     * onWorkError for that call only.
     */
    fun startWork(workLife: WorkLife.() -> Unit) {
        val life = WorkLife()
        workLife.invoke(life)
        rxLifeScope.launch(life.funcWork,
            {
                if (!life.funcOnError.invoke(it)) onWorkError(it)
            },
            {
                if (!life.funcOnStart.invoke()) onWorkStart()
            },
            {
                if (!life.funcOnFinally.invoke()) onWorkFinally()
            }
        )
    }

    open fun onWorkStart() {
        showLoading()
    }

    open fun onWorkError(error: Throwable) {
        Log.e("czl","onWorkError:"+error.msg)
        debug(error.msg)
    }

    open fun onWorkFinally() {
        dismissLoading()
    }

    /**
     * Emits total down to 0, which is total+1 values, pausing delay.seconds milliseconds after
     * each value, including after 0. For example, total 3 emits 3, 2, 1, 0, pauses once more, then
     * calls onFinish.
     */
    fun countDown(
        total:Int,
        delay:Int,
        onProgress: ((Int) -> Unit)? = null,
        onFinish: (() -> Unit)? = null
    ) {
        val flow = flow {
            for (i in total downTo 0) {
                emit(i)
                delay(delay.seconds.toLong())
            }
        }
        viewModelScope.launch {
            // MainScope's context uses the main dispatcher, so onProgress and onFinish run on the
            // UI thread.
            withContext(MainScope().coroutineContext) {
                flow.collect {
                    onProgress?.invoke(it)
                }
                onFinish?.invoke()
            }
        }
    }

    /**
     * onTime gets true if doWork finishes within outTimeMills and false on timeout. A finished run
     * yields Unit, which is non-null, while withTimeoutOrNull returns null only on timeout.
     */
    fun waitUtil(outTimeMills:Long, onTime: (Boolean) -> Unit, doWork: suspend () -> Unit){
        viewModelScope.launch {
            withTimeoutOrNull(outTimeMills){
                doWork.invoke()
            }.run {
                onTime.invoke(this != null)
            }
        }
    }

}

/**
 * Every function defaults to doing nothing or returning false; a hook returning true tells
 * BaseViewModel to skip its own default.
 */
class WorkLife {
    var funcWork: suspend CoroutineScope.() -> Unit = {}
    var funcOnError: (Throwable) -> Boolean = { false }
    var funcOnStart: () -> Boolean = { false }
    var funcOnFinally: () -> Boolean = { false }
    fun work(block: suspend CoroutineScope.() -> Unit) { funcWork = block }
    fun onError(block: (Throwable) -> Boolean) { funcOnError = block }
    fun onStart(block: () -> Boolean) { funcOnStart = block }
    fun onFinally(block: () -> Boolean) { funcOnFinally = block }
}

data class BaseEvent(val action: String, val msg: String?)
