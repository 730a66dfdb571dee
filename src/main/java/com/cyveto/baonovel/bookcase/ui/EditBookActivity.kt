/*
 * Lets the user pick books from a list and delete them. The list arrives through an EditBookEvent
 * on the EventBus, and its last element is dropped before display. Taps and the select-all button
 * keep mSelectedBookList in step with each item's isSelect flag, and they update the labels
 * "全选"/"取消" (select all/cancel) and "删除(n)" (delete with count). Delete sends the selected
 * book_ids through EditBookModel. Only when the view's onlineSuccess is called are the books
 * removed locally, and a DeleteBookEvent is posted. The activity closes once the list becomes
 * empty.
 */
package com.cyveto.baonovel.bookcase.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.bookcase.adapter.EditBookAdapter
import com.cyveto.baonovel.bookcase.event.DeleteBookEvent
import com.cyveto.baonovel.bookcase.event.EditBookEvent
import com.cyveto.baonovel.bookcase.model.EditBookModel
import com.cyveto.baonovel.bookcase.model.IEditBookView
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.utils.ToastUtil
import com.cyveto.baonovel.utils.eventBusRegister
import com.cyveto.baonovel.utils.eventBusUnRegister
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen for removing books from the bookcase.
 */
class EditBookActivity : BaseActivity(), IEditBookView {


    private val mModel = EditBookModel(this)

    private lateinit var mEditBookAdapter: EditBookAdapter
    private var mSelectedBookList = mutableListOf<BookcaseBean>()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.bookcase_activity_edit_book)
        // onEditBookEvent reads this lateinit adapter, so it must be assigned before
        // eventBusRegister.
        mEditBookAdapter = EditBookAdapter(this)
        mModel.loadRoom()
        findViewById<View>(R.id.novelTitle).findViewById<TextView>(R.id.tvTitleCenter).text =
            "编辑书架"
        findViewById<View>(R.id.novelTitle).findViewById<ImageView>(R.id.ivBack)
            .setOnClickListener(this)
        findViewById<TextView>(R.id.tvAllSelect).setOnClickListener(this)
        findViewById<TextView>(R.id.tvDelete).setOnClickListener(this)
        eventBusRegister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops bus events from reaching a destroyed activity.
        eventBusUnRegister(this)
    }

    override fun clickView(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.tvAllSelect -> allSelect()
            R.id.tvDelete -> deleteBook()
        }
    }

    private fun deleteBook() {
        if (mSelectedBookList.isEmpty()) {
            ToastUtil.showShort("请选择要删除的书")
        } else {
            val bookIds = mutableListOf<Int>()
            for (item in mSelectedBookList){
                // Each selected book's book_id is converted with toInt to build the id list for
                // the request.
                bookIds.add(item.book_id.toInt())
            }
            mModel.deleteBook(bookIds)
        }
    }

    //全选
    private fun allSelect() {
        // Cleared first in both branches, so after deselect-all the selection is empty. After
        // select-all it holds exactly the current list.
        mSelectedBookList.clear()
        // The label text serves as the toggle state: "全选" means nothing is fully selected yet.
        if (findViewById<TextView>(R.id.tvAllSelect).text == "全选") {
            mEditBookAdapter.getDataList().forEach {
                it.isSelect = true
                mSelectedBookList.add(it)
                mEditBookAdapter.notifyDataSetChanged()
            }
            findViewById<TextView>(R.id.tvAllSelect).text = "取消"
            // The delete label shows the full list size, for example "删除(4)" for four books.
            findViewById<TextView>(R.id.tvDelete).text = "删除(${mEditBookAdapter.getDataList().size})"
        } else {
            mEditBookAdapter.getDataList().forEach {
                it.isSelect = false
                mEditBookAdapter.notifyDataSetChanged()
            }
            findViewById<TextView>(R.id.tvAllSelect).text = "全选"
            findViewById<TextView>(R.id.tvDelete).text = "删除"
        }

    }

    override fun onlineSuccess(json: BaseResponse) {
        mSelectedBookList.forEach {
            // Local records are removed only after the server has accepted the delete.
            mModel.deleteBookcase(it)
        }
        val dataList = mutableListOf<BookcaseBean>()
        mSelectedBookList.forEach { selected ->
            mEditBookAdapter.getDataList().forEach {
                // Matches by equality, so the adapter entries equal to the selected ones are
                // collected and removed in one removeAll.
                if (selected == it) {
                    dataList.add(it)
                }
            }
        }
        mEditBookAdapter.getDataList().removeAll(dataList)
        mEditBookAdapter.notifyDataSetChanged()
        EventBus.getDefault().post(DeleteBookEvent())
        mSelectedBookList.clear()
        ToastUtil.showShort("删除成功")
        findViewById<TextView>(R.id.tvDelete).text = "删除"
        // Closes the screen when no books are left to edit.
        if(mEditBookAdapter.getDataList().size==0){
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditBookEvent(editBookEvent: EditBookEvent) {
        val dataList = editBookEvent.dataList
        val mutableList = mutableListOf<BookcaseBean>()
        mutableList.addAll(dataList)
        // Runs on every event, re-attaching the adapter and replacing the click listener.
        setVerticalLinearRecyclerView(findViewById(R.id.rvEditBook), this, mEditBookAdapter)
        mEditBookAdapter.setOnItemClickListener(object :
            BaseRecyclerViewAdapter.OnItemClickListener<BookcaseBean> {
            override fun onItemClick(item: BookcaseBean, position: Int) {
                item.isSelect = !item.isSelect
                var selectCount = 0
                if (item.isSelect) {
                    mSelectedBookList.add(item)
                    mEditBookAdapter.getDataList().forEach {
                        // Recounts over the whole list instead of trusting mSelectedBookList's
                        // size. If 2 of 3 are selected and the third is tapped, the count is 3,
                        // the label becomes "取消" and the delete label reads "删除(3)".
                        if (it.isSelect) selectCount++
                    }
                    if (selectCount == mEditBookAdapter.getDataList().size) {
                        findViewById<TextView>(R.id.tvAllSelect).text = "取消"
                    }
                    findViewById<TextView>(R.id.tvDelete).text = "删除($selectCount)"
                } else {
                    mEditBookAdapter.getDataList().forEach {
                        if (it.isSelect) selectCount++
                    }
                    // With nothing selected, the delete label loses its count.
                    if (selectCount == 0) {
                        findViewById<TextView>(R.id.tvDelete).text = "删除"
                    } else {
                        findViewById<TextView>(R.id.tvDelete).text = "删除($selectCount)"
                    }
                    // Any deselection means not everything is selected, so select-all is offered
                    // again.
                    findViewById<TextView>(R.id.tvAllSelect).text = "全选"
                    mSelectedBookList.remove(item)
                }
                mEditBookAdapter.notifyItemChanged(position)
            }
        })
        if (mutableList.isNotEmpty()) {
            // Drops the final element before display. With five books in the event, four are
            // shown.
            mutableList.removeAt(dataList.size - 1)
            mEditBookAdapter.setData(mutableList)
        }
    }

    override fun onlineError(json: BaseResponse) {
    }

    override fun onlineFailure(e: Throwable) {

    }


}
