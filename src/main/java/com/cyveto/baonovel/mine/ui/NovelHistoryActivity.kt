/*
 * Shows the user's reading history and reopens a book in the reader when an entry is tapped.
 * NovelHistoryModel is built with this activity as its INovelHistoryView; the first load arrives
 * in setNovelHistory, and later refreshes arrive in updateNovelHistory. The activity subscribes to
 * EventBus between onCreate and onDestroy. A ReadJoinBookEvent makes it ask the model for an
 * updated list. Tapping an entry copies its fields into a CollBookBean for ReadActivity. Clearing
 * all history goes through a confirmation popup that is created once and reused.
 */
package com.cyveto.baonovel.mine.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.mine.adapter.ReadHistoryAdapter
import com.cyveto.baonovel.mine.model.INovelHistoryView
import com.cyveto.baonovel.mine.model.NovelHistoryModel
import com.cyveto.baonovel.reader.bean.CollBookBean
import com.cyveto.baonovel.reader.event.ReadJoinBookEvent
import com.cyveto.baonovel.reader.ui.ReadActivity
import com.cyveto.baonovel.room.ReadHistoryBean
import com.cyveto.baonovel.utils.eventBusRegister
import com.cyveto.baonovel.utils.eventBusUnRegister
import com.cyveto.baonovel.utils.setStatusBarHeight
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.cyveto.baonovel.utils.setVisible
import com.cyveto.baonovel.utils.widget.CommonPopupWindow
import kotlinx.android.synthetic.main.mine_activity_novel_history.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NovelHistoryActivity : BaseActivity(), INovelHistoryView {


    private var mModel = NovelHistoryModel(this)
    private lateinit var mReadHistoryAdapter : ReadHistoryAdapter
    private var mPopupWindow : CommonPopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.mine_activity_novel_history)

        // Registration here is matched by eventBusUnRegister in onDestroy, so the activity
        // receives events only while it exists.
        eventBusRegister(this)

        //set title
        novelTitle.findViewById<TextView>(R.id.tvTitleCenter).text = "阅读历史"
        novelTitle.findViewById<TextView>(R.id.tvTitleEndGray).text = "清空"

        //set on click listener
        novelTitle.findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        novelTitle.findViewById<TextView>(R.id.tvTitleEndGray).setOnClickListener(this)

        //set recycler view
        mReadHistoryAdapter = ReadHistoryAdapter(this)
        rvHistory.setVerticalLinearRecyclerView(this,mReadHistoryAdapter)
        // Each tapped history row is turned into a CollBookBean, because that is the type
        // ReadActivity.startActivity takes.
        mReadHistoryAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ReadHistoryBean>{
            override fun onItemClick(item: ReadHistoryBean, position: Int) {
                val bean = CollBookBean()
                bean._id = item.book_id
                bean.title = item.book_name
                bean.author = item.author_name
                bean.shortIntro = item.book_brief
                bean.cover = item.book_cover
                // These two values are fixed and are not taken from the history entry.
                bean.latelyFollower = 5000
                bean.retentionRatio = 22.87
                bean.updated = item.update_time
                // The chapter count and pay type are converted with toInt so they fit the Int
                // fields of CollBookBean.
                bean.chaptersCount = item.chapter_count.toInt()
                bean.lastChapter = item.chapter_new_name
                bean.payStatus = item.pay_type.toInt()
                ReadActivity.startActivity(this@NovelHistoryActivity,bean,0)
            }

        })

        mModel.getNovelHistory()
    }

    override fun clickView(v: View) {
        when(v.id){
            com.bige.lansejd.R.id.ivBack -> finish()
            com.bige.lansejd.R.id.tvTitleEndGray -> deleteAllReadHistory()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.tvTitleCenter).setStatusBarHeight()
    }

    /**
     * This handles the initial load: an empty list hides the recycler view and shows clNoData
     * without touching the adapter.
     */
    override fun setNovelHistory(list: MutableList<ReadHistoryBean>) {
        when(list.isEmpty()){
            true -> {
                setVisible(rvHistory,false)
                setVisible(clNoData,true)
            }
            else -> mReadHistoryAdapter.setData(list)
        }
    }

    /**
     * Unlike setNovelHistory, this always passes the list to the adapter, even an empty one, and
     * does not change which view is visible.
     */
    override fun updateNovelHistory(list: MutableList<ReadHistoryBean>) {
        mReadHistoryAdapter.setData(list)
    }

    private fun deleteAllReadHistory(){
        // An empty adapter means there is nothing to clear, so the popup is never created or
        // shown.
        if (mReadHistoryAdapter.getDataList().size == 0) return
        if (mPopupWindow == null){
            mPopupWindow = CommonPopupWindow(this,
                "清空历史",
                "确认要清除所有历史记录？",
                true){
                // The entities are deleted through the model, and only visibility is switched
                // here; the adapter keeps its current rows.
                mModel.deleteAllReadHistoryEntity()
                setVisible(clNoData,true)
                setVisible(rvHistory,false)
            }
        }
        mPopupWindow?.showAsDropDown(rvHistory.rootView)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBusUnRegister(this)
    }

    /**
     * Runs on the main thread so the adapter can be updated safely when the model responds; the
     * event's contents are not read, and it only triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadJoinBookEvent(readJoinBookEvent: ReadJoinBookEvent){
        mModel.updateCollectList()
    }

}
