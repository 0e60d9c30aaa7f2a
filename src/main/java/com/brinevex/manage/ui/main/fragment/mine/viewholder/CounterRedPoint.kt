/*
 * A single process-wide flag, readable and writable by any caller, starting false.
 */
package com.brinevex.manage.ui.main.fragment.mine.viewholder

/**
 * 我的页孩子列表的红点标记：任一孩子行显示红点时为 true，决定底部栏红点的开关事件
 */
object CounterRedPoint {
    var redPoint: Boolean = false
}
