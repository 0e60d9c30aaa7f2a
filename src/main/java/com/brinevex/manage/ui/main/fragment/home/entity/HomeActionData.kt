package com.brinevex.manage.ui.main.fragment.home.entity

/**
 * @Description     A网页操作数据
 */
data class HomeActionData(
    val iconRes: Int,
    val title: String,
    val showVIP: Boolean,
    val url: String,
    val disable: Boolean = false
)
