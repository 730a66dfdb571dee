/*
 * Immutable tab for the tab layout library's CustomTabEntity: a title plus icon resource ids for
 * the selected and unselected states.
 */
package com.cyveto.baonovel.start.bean

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(
    private val title: String,
    private val selectedIcon: Int,
    private val unSelectedIcon: Int,
) : CustomTabEntity {
    override fun getTabTitle(): String = title
    override fun getTabSelectedIcon(): Int = selectedIcon
    override fun getTabUnselectedIcon(): Int = unSelectedIcon
}
