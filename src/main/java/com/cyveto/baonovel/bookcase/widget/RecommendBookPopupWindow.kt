/*
 * Shows a full-screen popup of recommended books over an Activity, dimming that Activity's window
 * while it is open and restoring it on dismiss. showRecommendBookDialog builds the view and shows
 * the first three items of the given list. It wires two change buttons that page through the list
 * three at a time, and both share the position field. Tapping an item opens the book details
 * screen. Tapping the adapter's join button calls joinBook, which registers the book on the
 * server, downloads and decodes its details, stores it in the local bookcase table and announces
 * it through EventBus. showRecommendBookDialog must run before dismiss, since both rely on
 * mContext being set.
 */
package com.cyveto.baonovel.bookcase.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.bookcase.adapter.RecommendWindowAdapter
import com.cyveto.baonovel.bookcase.api.bean.RecommendBookResponse
import com.cyveto.baonovel.library.api.bean.BookDetailsResponse
import com.cyveto.baonovel.library.bean.JoinBookRequest
import com.cyveto.baonovel.library.ui.BookDetailsActivity
import com.cyveto.baonovel.reader.event.JoinBookEvent
import com.cyveto.baonovel.room.BookDatabase
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.room.BookcaseDao
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.cyveto.baonovel.utils.Des3Util
import com.cyveto.baonovel.utils.ToastUtil
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import com.cyveto.baonovel.utils.retrofit.BASE_NOVEL_URL
import com.google.gson.Gson

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class RecommendBookPopupWindow : PopupWindow() {

    private lateinit var mContext: Context
    private lateinit var mRootView: View
    /**
     * Index in data of the first item of the next page, shared by both change buttons; reset to 3
     * on each show because the first page already covers indices 0 to 2.
     */
    private var position = 3
    private var mBookcaseList: MutableList<BookcaseBean>? = null
    /**
     * Null when the database can't be obtained, in which case joinBook skips the local insert
     * through the safe call.
     */
    var mBookcaseDao: BookcaseDao? = null
    /**
     * Its dataList holds the same item objects as data, so an isJoin flag set in joinBook stays on
     * the item when the user pages away and back.
     */
    lateinit var mRecommendBookAdapter: RecommendWindowAdapter

    /**
     * The context must be an Activity, since the dimming casts it. With fewer than three items,
     * every page shows all of them.
     */
    fun showRecommendBookDialog(context: Context, rootView: View, data: List<RecommendBookResponse>)
    {
        this.mContext = context
        this.mRootView = rootView
        val mView = (MyApp.sMyApplication.applicationContext.
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.bookcase_popupwindow_recommend_book, null)

        val mTvChange = mView.findViewById<TextView>(com.bige.lansejd.R.id.tvChange)
        val mIvChange = mView.findViewById<ImageView>(com.bige.lansejd.R.id.ivChange)
        val mIvClose = mView.findViewById<ImageView>(com.bige.lansejd.R.id.ivClose)

        val rvRecommendBook = mView.findViewById<RecyclerView>(R.id.rvRecommendBook)
        mBookcaseDao = BookDatabase.getBookDatabase()?.bookcaseDao()
        mBookcaseList = mBookcaseDao?.allBookcaseEntity
        position = 3

        mRecommendBookAdapter = RecommendWindowAdapter(mContext)
        rvRecommendBook.setVerticalLinearRecyclerView(mContext, mRecommendBookAdapter)
        mRecommendBookAdapter.dataList.clear()
        // minOf keeps the first page valid for lists shorter than three; for example, two items
        // fill the page with data[0] and data[1].
        for (i in 0 until minOf(position, data.size))
        {
            mRecommendBookAdapter.dataList.add(data[i])
        }
        mRecommendBookAdapter.notifyDataSetChanged()
        // The adapter hands over the tapped button so joinBook can restyle it once the book is
        // stored.
        mRecommendBookAdapter.iRecommendBookAdapter = object : RecommendWindowAdapter.IRecommendBookAdapter
        {
            override fun joinBook(textView: TextView, bookId: String)
            {
                this@RecommendBookPopupWindow.joinBook(bookId, textView)
            }

        }
        mRecommendBookAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<RecommendBookResponse>
        {
            override fun onItemClick(
                item: RecommendBookResponse,
                position: Int
            ) {
                // Only the book id is passed, under the BOOK_ID key.
                val intent = Intent(mContext,BookDetailsActivity::class.java)
                intent.putExtra("BOOK_ID",item.book_id)
                mContext.startActivity(intent)
            }

        })
        mTvChange.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Each tap replaces the page by clearing it and then adding indices position to
                // position+2, so with 9 items and position 3 the page becomes data[3..5] and
                // position moves to 6.
                mRecommendBookAdapter.dataList.clear()
                try {
                    // Reading past the end throws IndexOutOfBoundsException, and that throw is how
                    // the wrap-around case below is detected; items added before the throw stay on
                    // the page.
                    for(i in position until position+3)
                    {
                        mRecommendBookAdapter.dataList.add(data[i])
                    }
                    if (position >= data.size) {
                        position = 3
                    }
                    else
                    {
                        position+=3
                    }
                }catch (e: IndexOutOfBoundsException)
                {
                    // Wraps around: the page is topped up to three from the start of data. With 8
                    // items at position 6, data[6] and data[7] are kept, data[8] throws, and
                    // data[0] is added. Position then moves past the items taken, here to 1.
                    position=0
                    // Counts the tail items kept before the throw; when the data size is a
                    // multiple of three this is 0, so data[0..2] is shown and position becomes 3.
                    var totalSize = mRecommendBookAdapter.dataList.size //取原数据条数
                    // minOf stops the top-up at the list end, so a list shorter than three shows
                    // all its items on every page.
                    for(i in position until minOf(position+3-totalSize, data.size))
                    {
                        mRecommendBookAdapter.dataList.add(data[i])
                    }
                    position = 3 - totalSize
                }
                // Redraws once after the page is rebuilt, in both the normal and the wrap-around
                // path.
                mRecommendBookAdapter.notifyDataSetChanged()
            }

        })

        mIvChange.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                mRecommendBookAdapter.dataList.clear()
                try {
                    // Same paging as the text button, except that on overflow only the tail items
                    // are shown and position restarts at 0 with no top-up. With no tail items
                    // (the last page was showing), the first page is shown at once.
                    for(i in position until position+3)
                    {
                        mRecommendBookAdapter.dataList.add(data[i])
                    }
                    if (position >= data.size) {
                        position = 3
                    }
                    else
                    {
                        position+=3
                    }
                }catch (e: IndexOutOfBoundsException)
                {
                    position=0
                    // The recursive call runs with position 0, so it fills the page with
                    // data[0..2] and moves position to 3.
                    if (mRecommendBookAdapter.dataList.isEmpty()) onClick(view)
                }

                mRecommendBookAdapter.notifyDataSetChanged()
            }

        })

        // Goes through the overridden dismiss so the dimmed background is restored.
        mIvClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                this@RecommendBookPopupWindow.dismiss()
            }

        })

        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.contentView = mView
        // Taps outside the content don't close the popup, so the close button is the shown way to
        // close it.
        this.isOutsideTouchable = false
        this.setBackgroundDrawable(BitmapDrawable())
        // Calls the override below, which also dims the Activity to half opacity.
        this.showAsDropDown(mRootView)
    }

    /**
     * Runs two requests in sequence: first the join call on an IO thread, then the book detail
     * fetch, but only when the join returns code 0. Both results are handled on the main thread. A
     * non-zero code, empty detail data or a null result leaves the UI unchanged. Errors of the
     * first call are printed and errors of the second are ignored.
     */
    fun joinBook(book_id: String, textView: TextView){
        val param = JoinBookRequest()
        param.book_id = book_id
        RetrofitApi.LIBRARY_API.joinBook(param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSuccess(data: BaseResponse) {
                    if (data.code == 0) {
                        // Detail files are grouped in folders of 1000 ids: book_id "12345" gives
                        // dir 12 and the path api/book/detail/12/12345.json.
                        val dir = Integer.parseInt(book_id) / 1000

                        val url = BASE_NOVEL_URL + "api/book/detail/" + dir + "/" + book_id + ".json"
                        RetrofitApi.NOVEL_INFO_API.getBookDetail(url)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : SingleObserver<BaseResponse> {
                                override fun onSuccess(data: BaseResponse) {
                                    // The detail response is read as a Des3Bean whose data field
                                    // holds encoded JSON, which Des3Util.decode turns back into
                                    // text for Gson.
                                    val des3Bean = data as Des3Bean
                                    val content = des3Bean.data
                                    if (!content.isNullOrEmpty())
                                    {
                                        val json = Des3Util.decode(content)
                                        val response = Gson().fromJson<BookDetailsResponse>(json, BookDetailsResponse::class.java)
                                        val bookInfo = response.result
                                        if (bookInfo != null)
                                        {
                                            val bookBean = BookcaseBean()
                                            bookBean.book_id = bookInfo.book_id
                                            bookBean.book_name = bookInfo.book_name
                                            bookBean.author_name = bookInfo.author_name
                                            bookBean.book_brief = bookInfo.book_brief
                                            bookBean.book_cover = bookInfo.book_cover
                                            bookBean.update_time = bookInfo.update_time
                                            bookBean.chapter_count = bookInfo.chapter_count
                                            bookBean.chapter_new_name = bookInfo.chapter_new_name
                                            bookBean.pay_type = bookInfo.pay_type
                                            bookBean.book_is_action = bookInfo.book_is_action
                                            // Flags every item on the current page with this id;
                                            // items on other pages are untouched until shown
                                            // again.
                                            for (item in mRecommendBookAdapter.dataList)
                                            {
                                                if (item.book_id == book_id)
                                                {
                                                    item.isJoin = true
                                                }
                                            }
                                            // Stores the copied fields as a new bookcase row, then
                                            // updates the tapped button and notifies other screens
                                            // with the same bean.
                                            mBookcaseDao?.insertBookcase(bookBean)
                                            ToastUtil.showShort("已加入书架")
                                            textView.setBackgroundResource(R.drawable.app_gray_bg_radius_18dp)
                                            textView.setText("已加书架")
                                            EventBus.getDefault().post(JoinBookEvent(bookBean))
                                        }
                                    }
                                }

                                override fun onError(e: Throwable) {
                                }

                                override fun onSubscribe(d: Disposable) {
                                }

                            })

                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }


    override fun showAsDropDown(anchor: View) {
        super.showAsDropDown(anchor)
        // Dims after showing; backgroundAlpha needs mContext to be an Activity.
        backgroundAlpha(0.5f)
    }

    /**
     * 窗体关闭时还原背景透明度
     */
    override fun dismiss() {//弹出层消失时显示原界面
        super.dismiss()
        backgroundAlpha(1f)
    }


    private fun backgroundAlpha(bgAlpha: Float) {
        (mContext as Activity).window.run {
            // Assigning the attributes back is what makes the window apply the new alpha: 0.5 dims
            // it and 1 restores it.
            val attributes = (mContext as Activity).window.attributes
            attributes.alpha = bgAlpha
            (mContext as Activity).window.attributes = attributes
        }
    }
}
