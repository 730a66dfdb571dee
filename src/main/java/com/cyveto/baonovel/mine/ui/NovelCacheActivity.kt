/*
 * Shows the list of locally cached books and lets the user clear all of them at once. The activity
 * creates a NovelCacheModel with itself as the INovelCacheView, so the list the model loads is
 * handed back through setNovelCache and fed to NovelCacheAdapter. When that list is empty, or the
 * adapter reports empty data, the recycler view is hidden and the clNoData panel is shown.
 * Clearing goes through a confirmation popup that deletes each book's cache directory, the stored
 * entities and the adapter rows.
 */
package com.cyveto.baonovel.mine.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.mine.adapter.NovelCacheAdapter
import com.cyveto.baonovel.mine.model.INovelCacheView
import com.cyveto.baonovel.mine.model.NovelCacheModel
import com.cyveto.baonovel.reader.util.Constant
import com.cyveto.baonovel.room.NovelCacheBean
import com.cyveto.baonovel.utils.deleteDirectory
import com.cyveto.baonovel.utils.setStatusBarHeight
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.cyveto.baonovel.utils.setVisible
import com.cyveto.baonovel.utils.widget.CommonPopupWindow
import kotlinx.android.synthetic.main.mine_activity_novel_cache.*

class NovelCacheActivity : BaseActivity(), INovelCacheView {

    // The model holds this activity as its view, so the data it delivers arrives in setNovelCache.
    private var mModel = NovelCacheModel(this)
    private lateinit var mNovelCacheAdapter : NovelCacheAdapter
    // Stays null until the first clear request, then the same popup and its delete block are
    // reused for every later request.
    private var mPopupWindow : CommonPopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.mine_activity_novel_cache)

        //set title
        novelTitle.findViewById<TextView>(R.id.tvTitleCenter).text = "书籍缓存"
        novelTitle.findViewById<TextView>(R.id.tvTitleEndGray).text = "清空"

        //set on click listener
        novelTitle.findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        novelTitle.findViewById<TextView>(R.id.tvTitleEndGray).setOnClickListener(this)

        //set recycler view
        mNovelCacheAdapter = NovelCacheAdapter(this)
        // Gives the same list-to-empty-panel swap as setNovelCache, for when the adapter itself
        // reports that it has no data.
        mNovelCacheAdapter.setINovelCacheAdapter(object : NovelCacheAdapter.INovelCacheAdapter{
            override fun dataEmpty() {
                setVisible(rvNovelCache,false)
                setVisible(clNoData,true)
            }
        })
        rvNovelCache.setVerticalLinearRecyclerView(this,mNovelCacheAdapter)

        mModel.getNovelCache()
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.tvTitleCenter).setStatusBarHeight()
    }

    override fun clickView(v: View) {
        when(v.id){
            com.bige.lansejd.R.id.ivBack -> finish()
            com.bige.lansejd.R.id.tvTitleEndGray -> deleteAllNovelCacheEntity()
        }
    }

    // An empty list only toggles visibility and leaves the adapter's data as it was; a non-empty
    // list replaces the adapter's rows.
    override fun setNovelCache(list: MutableList<NovelCacheBean>) {
        when(list.isEmpty()){
            true -> {
                setVisible(rvNovelCache,false)
                setVisible(clNoData,true)
            }
            else -> mNovelCacheAdapter.setData(list)
        }
    }

    private fun deleteAllNovelCacheEntity(){
        // With no rows there is nothing to clear, so no confirmation popup is shown.
        if (mNovelCacheAdapter.getDataList().size == 0) return
        if (mPopupWindow == null){
            mPopupWindow = CommonPopupWindow(this,
                "清空缓存",
                "确认要清空所有书籍缓存？",
                true){
                // Directories must be deleted before setData clears the adapter, because the book
                // ids are read from its list; each path is the cache root with the id appended,
                // e.g. root plus "42".
                mNovelCacheAdapter.getDataList().forEach {
                    Constant.BOOK_CACHE_PATH.plus(it.book_id).deleteDirectory()
                }
                mModel.deleteAllNovelCacheEntity()
                mNovelCacheAdapter.setData(mutableListOf())
                setVisible(clNoData,true)
                setVisible(rvNovelCache,false)
            }
        }
        // Anchored to the root view so the popup is laid out against the whole window rather than
        // one row.
        mPopupWindow?.showAsDropDown(rvNovelCache.rootView)
    }

}
