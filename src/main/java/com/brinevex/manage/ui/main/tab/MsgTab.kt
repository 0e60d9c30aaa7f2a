/*
 * Supplies one bottom tab entry: its title comes from a string resource through getStr, and it
 * gives separate icon resources for the selected and unselected states.
 */
package com.brinevex.manage.ui.main.tab

import com.brinevex.manage.R
import com.brinevex.manage.ext.getStr
import com.flyco.tablayout.listener.CustomTabEntity

class MsgTab : CustomTabEntity {
    override fun getTabTitle(): String {
        return getStr(R.string.tab_msg_title)
    }

    override fun getTabSelectedIcon(): Int {
        return R.mipmap.tab_msg_selected
    }

    override fun getTabUnselectedIcon(): Int {
        return R.mipmap.tab_msg_normal
    }
}
