/*
 * Wraps a list of HomeActionData entries so they travel as one item.
 */
package com.brinevex.manage.ui.main.fragment.home.entity

data class HomeActionListWrapper(val actionList: List<HomeActionData>)
