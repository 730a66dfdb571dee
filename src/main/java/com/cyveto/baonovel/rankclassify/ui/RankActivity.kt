/*
 * Shows two ranking pages in a ViewPager, each a RankFragment built with its own id string. A
 * segment tab above the pager is kept in step both ways: choosing a tab moves the pager, and
 * swiping the pager moves the tab. Tab position, page index and list index must therefore line up.
 * The back icon closes the screen through clickView.
 */
package com.cyveto.baonovel.rankclassify.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.rankclassify.adapter.ClassifyPageAdapter
import com.cyveto.baonovel.utils.setStatusBarHeight
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener

/**
 *
 * 排行榜界面
 */
class RankActivity : BaseActivity() {

    /**
     * Tab labels, whose order must match mFragments because a tab position is used directly as the
     * page index.
     */
    private val mTabs = arrayOf("男生", "女生")
    private lateinit var mRankAdapter: ClassifyPageAdapter

    /**
     * Filled once in onCreate and copied into the adapter, so title i belongs to fragment i.
     */
    private val mTitles: MutableList<String> = ArrayList()
    private val mFragments: MutableList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rankclassify_activity_rank)
        mRankAdapter = ClassifyPageAdapter(supportFragmentManager)

        findViewById<SegmentTabLayout>(R.id.tabGender).setTabData(mTabs)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)

        mTitles.add("男")
        // "1" goes to index 0 under the first tab, and "2" goes to index 1.
        mFragments.add(RankFragment("1"))
        mTitles.add("女")
        mFragments.add(RankFragment("2"))

        mRankAdapter.mTitles.addAll(mTitles)
        mRankAdapter.mFragments.addAll(mFragments)

        // With two pages the limit is 2, so both fragments stay alive and switching pages does not
        // rebuild either one.
        findViewById<ViewPager>(R.id.vpRank).offscreenPageLimit = mRankAdapter.mFragments.size
        findViewById<ViewPager>(R.id.vpRank).adapter = mRankAdapter
        findViewById<SegmentTabLayout>(R.id.tabGender).setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                findViewById<ViewPager>(R.id.vpRank).currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }

        })

        findViewById<ViewPager>(R.id.vpRank).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                findViewById<SegmentTabLayout>(R.id.tabGender).currentTab = position
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on creation.
        findViewById<TextView>(R.id.tvTitleCenter).setStatusBarHeight()
    }

    /**
     * Only ivBack is registered with this listener, so any click that reaches here closes the
     * screen.
     */
    override fun clickView(v: View) {
        // 返回
        finish()
    }
}
