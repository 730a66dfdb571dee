/*
 * Shows a two-level category browser: a top tab strip switches between two groups, and each group
 * has its own secondary tab strip and ViewPager. onCreate builds the top tabs and listeners, then
 * asks ClassifyModel for groups 1 and 2. The model calls back into onlineSuccess, where
 * responseName tells the two answers apart. Each answer is decoded, parsed by Gson into a category
 * list, and turned into tab entries plus one ClassifyFragment per category, which fill that
 * group's adapter before it is attached. Paired listeners keep each secondary tab strip and its
 * pager on the same position.
 */
package com.cyveto.baonovel.rankclassify.ui

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.bookcase.ui.SearchActivity
import com.cyveto.baonovel.rankclassify.adapter.ClassifyPageAdapter
import com.cyveto.baonovel.rankclassify.api.bean.RankClassifyResponse
import com.cyveto.baonovel.rankclassify.model.ClassifyModel
import com.cyveto.baonovel.rankclassify.model.IClassifyView
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.start.bean.TabEntity
import com.cyveto.baonovel.utils.Des3Util
import com.cyveto.baonovel.utils.enterActivity
import com.cyveto.baonovel.utils.setStatusBarHeight
import com.cyveto.baonovel.utils.setVisible
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.rankclassify_activity_classify.*

class ClassifyActivity : BaseActivity(), IClassifyView {

    // The model gets this activity as its view, so results come back through the IClassifyView
    // callbacks below.
    private val mModel = ClassifyModel(this)
    // Array order fixes the top tab positions, so index 0 and 1 must match the branches in
    // onTabSelect.
    private val mTitles = arrayOf("男生", "女生")
    private lateinit var mTabEntities: ArrayList<CustomTabEntity>
    // Both adapters are built in onCreate but are attached to their pagers only after category
    // data arrives.
    private lateinit var mBoyAdapter: ClassifyPageAdapter
    private lateinit var mGirlAdapter: ClassifyPageAdapter
    // Replaced with a fresh list on each successful response for its group.
    private lateinit var mTabMan: ArrayList<CustomTabEntity>
    private lateinit var mTabWoman: ArrayList<CustomTabEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rankclassify_activity_classify)
        mTabEntities = arrayListOf()
        mBoyAdapter = ClassifyPageAdapter(supportFragmentManager)
        mGirlAdapter = ClassifyPageAdapter(supportFragmentManager)
        // Each title becomes a text-only TabEntity with both icon arguments set to 0.
        mTitles.forEach {
            mTabEntities.add(TabEntity(it, 0, 0))
        }
        tabGender.setTabData(mTabEntities)
        setListener()
        // Both requests go out back to back, and each response is handled on its own, so arrival
        // order does not matter.
        mModel.getClassify(1)
        mModel.getClassify(2)
    }

    private fun setListener() {
        ivBack.setOnClickListener(this)
        ivSearch.setOnClickListener(this)
        tabGender.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            // Only one group's tab strip and pager is shown at a time. Any position other than 0
            // or 1 changes nothing.
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        tabClassifyMan.setVisible(true)
                        tabClassifyWoman.setVisible(false)
                        vpMan.setVisible(true)
                        vpWoman.setVisible(false)
                    }
                    1 -> {
                        tabClassifyMan.setVisible(false)
                        tabClassifyWoman.setVisible(true)
                        vpMan.setVisible(false)
                        vpWoman.setVisible(true)
                    }
                }
            }
        })
        tabClassifyMan.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            // A tap on a category tab moves the pager, and onPageSelected below moves the tab
            // after a swipe, so the two stay aligned.
            override fun onTabSelect(position: Int) {
                vpMan.currentItem = position
            }
        })
        vpMan.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                tabClassifyMan.currentTab = position
            }
        })
        tabClassifyWoman.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                vpWoman.currentItem = position
            }
        })
        vpWoman.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                tabClassifyWoman.currentTab = position
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // This runs again on every resume, not only after the first layout.
        tvTitleCenter.setStatusBarHeight()
    }

    // Clicks reach here because setListener registers the activity as the listener for the back
    // and search icons.
    override fun clickView(v: View) {
        when (v.id) {
            com.bige.lansejd.R.id.ivBack -> {
                finish()
            }
            com.bige.lansejd.R.id.ivSearch -> {
                enterActivity(SearchActivity::class.java)
            }
        }
    }

    override fun onlineError(json: BaseResponse) {

    }

    override fun onlineSuccess(json: BaseResponse) {
        val data: List<RankClassifyResponse>
        // Both requests report through this one callback, so the response name picks which group
        // to fill.
        when (json.responseName) {
            "getClassify1" -> {
                // The cast expects a Des3Bean, and its data field is decoded to a JSON string
                // before parsing.
                val decodeData = Des3Util.decode((json as Des3Bean).data)
                // The anonymous TypeToken subclass keeps the generic List element type that Gson
                // needs at runtime.
                val listType = object : TypeToken<List<RankClassifyResponse>>() {}.type
                data = Gson().fromJson(decodeData, listType)
                // On a null or empty list, the pager gets no adapter and the tab strip keeps no
                // data.
                if (!data.isNullOrEmpty()) {
                    val titles = arrayListOf<String>()
                    val fragments = arrayListOf<ClassifyFragment>()
                    mTabMan = arrayListOf()
                    data.forEach {
                        titles.add(it.name)
                        // Each fragment receives its category id as a string, so tab i, title i
                        // and page i all refer to data[i].
                        fragments.add(ClassifyFragment(it.id.toString()))
                        mTabMan.add(TabEntity(it.name, 0, 0))
                    }
                    tabClassifyMan.setTabData(mTabMan)
                    // addAll appends to the lists the adapter already holds, while the tab data is
                    // replaced outright.
                    mBoyAdapter.mTitles.addAll(titles)
                    mBoyAdapter.mFragments.addAll(fragments)
                    // The limit equals the page count, so every category page stays alive, for
                    // example 6 categories gives a limit of 6.
                    vpMan.offscreenPageLimit = mBoyAdapter.mFragments.size
                    // The adapter is attached last, after its titles and fragments are filled.
                    vpMan.adapter = mBoyAdapter
                }
            }
            "getClassify2" -> {
                // This mirrors the first branch but fills the second group's tab strip, adapter
                // and pager.
                val decodeData = Des3Util.decode((json as Des3Bean).data)
                val listType = object : TypeToken<List<RankClassifyResponse>>() {}.type
                data = Gson().fromJson(decodeData, listType)
                if (!data.isNullOrEmpty()) {
                    val titles = arrayListOf<String>()
                    val fragments = arrayListOf<ClassifyFragment>()
                    mTabWoman = arrayListOf()
                    data.forEach {
                        titles.add(it.name)
                        fragments.add(ClassifyFragment(it.id.toString()))
                        mTabWoman.add(TabEntity(it.name, 0, 0))
                    }
                    tabClassifyWoman.setTabData(mTabWoman)
                    mGirlAdapter.mTitles.addAll(titles)
                    mGirlAdapter.mFragments.addAll(fragments)
                    vpWoman.offscreenPageLimit = mGirlAdapter.mFragments.size
                    vpWoman.adapter = mGirlAdapter
                }
            }
        }

    }

    override fun onlineFailure(e: Throwable) {

    }
}
