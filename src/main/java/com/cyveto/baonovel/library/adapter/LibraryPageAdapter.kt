/*
 * Serves pages from two parallel lists the caller fills; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible fragment is resumed.
 */
package com.cyveto.baonovel.library.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class LibraryPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    var mFragments:MutableList<Fragment> = mutableListOf()
    var mTitles:MutableList<String> = mutableListOf()

    override fun getCount(): Int = mFragments.size
    /**
     * Page count comes from mFragments, so mTitles needs at least as many entries.
     */
    override fun getPageTitle(position: Int): CharSequence? = mTitles[position]
    override fun getItem(position: Int): Fragment = mFragments[position]
}
