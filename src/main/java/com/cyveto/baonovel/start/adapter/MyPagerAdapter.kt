/*
 * Supplies a view pager with three shared fragment instances read from static fields on the
 * bookcase, library and mine fragment classes, and resumes only the fragment on screen.
 */
package com.cyveto.baonovel.start.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cyveto.baonovel.bookcase.ui.BookcaseFragment
import com.cyveto.baonovel.library.ui.LibraryFragment
import com.cyveto.baonovel.mine.ui.MineFragment

class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * List order fixes page order: position 0 is the bookcase and 2 is mine, and any other
     * position throws.
     */
    private val mFragments = mutableListOf(BookcaseFragment.sBookcaseFragment, LibraryFragment.sLibraryFragment, MineFragment.sMineFragment)

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }
}
