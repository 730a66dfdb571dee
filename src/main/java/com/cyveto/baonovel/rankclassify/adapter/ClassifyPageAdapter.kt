/*
 * Serves pager pages and tab titles from two caller-filled lists, both indexed by position.
 */
package com.cyveto.baonovel.rankclassify.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import java.util.ArrayList

/**
 * With this behavior only the visible page reaches RESUMED, and the others stop at STARTED.
 */
class ClassifyPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

    var mTitles: MutableList<String> = ArrayList()
    var mFragments: MutableList<Fragment> = ArrayList()

    override fun getCount(): Int {
        // The count follows mFragments alone, so mTitles needs at least as many entries or
        // getPageTitle throws.
        return mFragments.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mTitles[position]
    }

}
