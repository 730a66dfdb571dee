/*
 * Shows the user's bookcase as a list or a three-column grid, above a horizontal strip of
 * recommended books, and keeps the in-memory shelf in step with the network, the store behind
 * BookcaseModel and EventBus events from other screens. BookcaseModel issues the requests and
 * answers through onlineSuccess, which branches on responseName. A getBookcase reply of ids fans
 * out into one getBookDetail request per id. Those replies are collected into the shared
 * sAllBookcaseEntity, put back into their earlier order, written through insertBookcase and handed
 * to both adapters. The shelf is kept oldest-first, and getBookcaseList reverses it and appends an
 * add placeholder, so initView must run first to create the lateinit adapters and register for
 * events.
 */
package com.cyveto.baonovel.bookcase.ui

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseFragment
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.bookcase.adapter.BookAdapter
import com.cyveto.baonovel.bookcase.adapter.BookGridAdapter
import com.cyveto.baonovel.bookcase.adapter.RecommendBookAdapter
import com.cyveto.baonovel.bookcase.api.bean.BookcaseRecommendResponse
import com.cyveto.baonovel.bookcase.api.bean.BookcaseResponse
import com.cyveto.baonovel.bookcase.api.bean.RecommendBookResponse
import com.cyveto.baonovel.bookcase.event.AddBookEvent
import com.cyveto.baonovel.bookcase.event.DeleteBookEvent
import com.cyveto.baonovel.bookcase.event.EditBookEvent
import com.cyveto.baonovel.bookcase.model.BookcaseModel
import com.cyveto.baonovel.bookcase.model.IBookcaseView
import com.cyveto.baonovel.bookcase.widget.ContinueReadPopupWindow
import com.cyveto.baonovel.bookcase.widget.RecommendBookPopupWindow
import com.cyveto.baonovel.library.api.bean.BookDetailsResponse
import com.cyveto.baonovel.library.ui.BookDetailsActivity
import com.cyveto.baonovel.mine.ui.NovelHistoryActivity
import com.cyveto.baonovel.reader.bean.CollBookBean
import com.cyveto.baonovel.reader.event.JoinBookEvent
import com.cyveto.baonovel.reader.event.ReadRecordEvent
import com.cyveto.baonovel.reader.event.ReadingOrderEvent
import com.cyveto.baonovel.reader.ui.ReadActivity
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.start.event.HostResetEvent
import com.cyveto.baonovel.start.event.LoginEvent
import com.cyveto.baonovel.utils.Des3Util
import com.cyveto.baonovel.utils.PostUtil
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.ToastUtil
import com.cyveto.baonovel.utils.loadCallback.ErrorCallback
import com.cyveto.baonovel.utils.retrofit.BASE_NOVEL_URL
import com.cyveto.baonovel.utils.eventBusRegister
import com.cyveto.baonovel.utils.eventBusUnRegister
import com.cyveto.baonovel.utils.setHorizontalLinearRecyclerView
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.cyveto.baonovel.utils.setGridRecyclerView
import com.cyveto.baonovel.utils.setVisible
import com.cyveto.baonovel.utils.enterActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.bookcase_fragment_bookcase.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements IBookcaseView, so the BookcaseModel built below with this as its argument delivers
 * results and failures into the overridden callbacks.
 */
class BookcaseFragment : BaseFragment(), IBookcaseView {

    companion object {
        var sBookcaseFragment: BookcaseFragment = BookcaseFragment()
        /**
         * The shared shelf, oldest entry first: newly joined or just-read books are appended at
         * the end. Because it lives in the companion it outlives this fragment's views. Every
         * event handler here mutates it, and setData and getBookcaseList read it.
         */
        var sAllBookcaseEntity: MutableList<BookcaseBean> = arrayListOf()
    }

    private lateinit var mBookAdapter: BookAdapter
    private lateinit var mBookGridAdapter: BookGridAdapter
    private lateinit var mRecommendBookAdapter: RecommendBookAdapter
    private var mRecommendBookPopupWindow: RecommendBookPopupWindow? = null
    /**
     * Counts the getBookDetail replies of the current batch, starting from 0.
     */
    private var mRequestNum = 0
    /**
     * Index of the last expected reply of the batch, not the count of replies.
     */
    private var mRequestTotal = 0

    private var mModel: BookcaseModel = BookcaseModel(this)
    /**
     * book_id order of the shelf, captured just before a refresh clears it and used to restore
     * that order once the details come back.
     */
    private var mSortList = arrayListOf<Int>()
    /**
     * True while the vertical list rvBook is shown, false while the grid rvBookGrid is shown.
     */
    private var isList = true

    override fun clickView(v: View) {
        when (v.id) {
            R.id.ivList -> listChange()
            R.id.ivEditor -> {

                // The shown list ends with the add placeholder, so a size of 1 means the shelf
                // holds no real book. In that case the user is prompted and AddBookEvent is posted
                // instead of opening the editor.
                if (mBookAdapter.getDataList().size != 1) {
                    val intent = Intent(requireContext(), EditBookActivity::class.java)
                    requireContext().startActivity(intent)
                    // The book list does not travel as an Intent extra. It reaches the editor as
                    // an EditBookEvent posted 500 ms later from an IO coroutine, and it is the
                    // adapter's own list, placeholder included.
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(500)
                        EventBus.getDefault().post(EditBookEvent(mBookAdapter.getDataList()))
                    }
                } else {
                    ToastUtil.showShort("请添加您喜欢的小说")
                    EventBus.getDefault().post(AddBookEvent())
                }
            }
            R.id.ivHistory -> enterActivity(requireContext(), NovelHistoryActivity::class.java)
            R.id.clSearch -> enterActivity(requireContext(),SearchActivity::class.java)
        }
    }

    /**
     * The reload from the error page repeats both startup requests.
     */
    override fun onNetReload(v: View) {
        mModel.getBookcaseRecommend()
        mModel.getBookcase()
    }

    override fun onCreateFragmentView(): Int {
        return R.layout.bookcase_fragment_bookcase
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun showContinueReadPopupWindow() {
        // The popup is deferred to the next global layout of rvBook so it anchors to a view that
        // has been measured. The listener then removes itself, so the popup shows once per call.
        // It offers the last shelf entry, the most recently added or read book, and so expects the
        // shelf to hold at least one entry.
        rvBook.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val continueReadPopupWindow = ContinueReadPopupWindow()
                continueReadPopupWindow.showContinueReadDialog(
                    requireContext(),
                    rvBook,
                    sAllBookcaseEntity[sAllBookcaseEntity.size - 1]
                )
                rvBook.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Merges reading progress into every shelf bean before rendering. A stored record overrides
     * read_chapter_name and chapter_id only when its chapter name is non-empty. Both adapters then
     * receive the same reversed list with the placeholder.
     */
    override fun setData() {
        for (bookcaseBean in sAllBookcaseEntity) {
            val bookRecord = mModel.getBookRecord(bookcaseBean)
            if (bookRecord != null) {
                val chapterName = bookRecord.getChapterName()
                if (!chapterName.isNullOrEmpty()) {
                    bookcaseBean.read_chapter_name = chapterName
                    bookcaseBean.chapter_id = "${bookRecord.chapter}"
                }
            }
        }
        val bookcaseList = getBookcaseList()
        mBookGridAdapter.setData(bookcaseList)
        mBookAdapter.setData(bookcaseList)
    }

    override fun shufflingBook(shufflingPosition: Int) {
        // At or past the last index the model's counter resets and the strip scrolls back to the
        // start. With 5 items, positions 0 to 3 scroll forward, and position 4 wraps to 0 instead
        // of being shown.
        if (shufflingPosition >= mRecommendBookAdapter.getDataList().size - 1) {
            mModel.mShufflingPosition = 0
            rvRecommend?.smoothScrollToPosition(0)
        } else {
            rvRecommend?.smoothScrollToPosition(shufflingPosition)
        }
    }

    override fun onlineSuccess(json: BaseResponse) {

        // Any success, whatever the request, switches the load service back to its content view.
        PostUtil.postSuccessDelayed(getMBaseLoadService())
        when (json.responseName) {
            "getBookDetail" -> {
                val des3Bean = json as Des3Bean
                val des3Data = des3Bean.data
                // The detail payload is run through Des3Util.decode and parsed as JSON. An empty
                // payload adds no book but still counts toward the batch below.
                if (!des3Data.isNullOrEmpty()) {
                    val decode = Des3Util.decode(des3Data)
                    val bookDetailsResponse =
                        Gson().fromJson(decode, BookDetailsResponse::class.java)
                    val result = bookDetailsResponse.result

                    if (result != null) {
                        // Copies only catalogue fields into a fresh bean. Reading progress is
                        // filled in later by setData from the stored records.
                        val bookcaseBean = BookcaseBean()

                        bookcaseBean.book_id = result.book_id
                        bookcaseBean.book_name = result.book_name
                        bookcaseBean.author_name = result.author_name
                        bookcaseBean.book_brief = result.book_brief
                        bookcaseBean.book_cover = result.book_cover
                        bookcaseBean.update_time = result.update_time
                        bookcaseBean.chapter_count = result.chapter_count
                        bookcaseBean.chapter_new_name = result.chapter_new_name
                        bookcaseBean.pay_type = result.pay_type
                        bookcaseBean.book_is_action = result.book_is_action
                        sAllBookcaseEntity.add(bookcaseBean)
                    }
                }
                // mRequestTotal is the last index (response count minus one), and the
                // check runs before the increment, so it matches on the final response.
                // With three ids, mRequestTotal is 2 and the third response finishes the
                // batch. Every reply advances mRequestNum, also one without a result, and a failed
                // request comes back as such an empty reply, so the books that did arrive are kept.
                if (mRequestNum == mRequestTotal) {
                   // Order is restored only when the batch has as many ids as the snapshot had
                   // books. A first load with an empty snapshot gives -1 on the right and never
                   // matches. A batch of 4 ids against a 3-book snapshot also differs, so the
                   // beans are stored in arrival order.
                   if (mRequestTotal !=  mSortList.size - 1){
                       for (bookcaseBean in sAllBookcaseEntity) {
                           mModel.insertBookcase(bookcaseBean)
                       }
                   }else{
                       // keep the order the books had before the refresh
                       val sortedList = arrayListOf<BookcaseBean>()
                       // For each snapshot id, the first bean with that book_id is moved to
                       // sortedList and stored. Snapshot ids with no returned bean are skipped.
                       mSortList.forEach {sortId->
                           for (bookcase in sAllBookcaseEntity) {
                               if (sortId == bookcase.book_id.toInt()){
                                   sortedList.add(bookcase)
                                   mModel.insertBookcase(bookcase)
                                   break
                               }
                           }
                       }
                       // Books the snapshot did not hold are new on the shelf: they go last, so
                       // they show first.
                       sAllBookcaseEntity.filter { it !in sortedList }.forEach {
                           sortedList.add(it)
                           mModel.insertBookcase(it)
                       }
                       // Replaces the companion list object itself, not just its contents.
                       sAllBookcaseEntity = sortedList
                   }
                    // Runs once per batch, after the final reply, so the adapters are not redrawn
                    // for every detail.
                    setData()
                }
                mRequestNum++
            }
            "getBookcaseRecommend" -> {
                // The pull-to-refresh is ended by the recommendation reply, not by the bookcase
                // reply.
                refreshLayout.finishRefresh()
                val des3Bean = json as Des3Bean
                // Unlike the detail branch, the payload is decoded without an emptiness check.
                val des3Data = Des3Util.decode(des3Bean.data)
                val recommendBookType = object : TypeToken<List<BookcaseRecommendResponse>>() {}.type
                val bookcaseRecommendResponse: List<BookcaseRecommendResponse> =
                    Gson().fromJson(des3Data, recommendBookType)
                if (!bookcaseRecommendResponse.isNullOrEmpty()) {
                    // Shuffling restarts each time a non-empty recommendation list arrives.
                    mModel.startShuffling()
                    mRecommendBookAdapter.setData(bookcaseRecommendResponse.toMutableList())
                    // The third entry from the end, or the first when there are fewer than three.
                    SharedPreferencesTool.putSharedPreferences(
                        "SEARCH_CONTENT",
                        bookcaseRecommendResponse[maxOf(bookcaseRecommendResponse.size - 3, 0)].book_name
                    )
                }
            }
            "getBookcase" -> {
                // This reply is a BookcaseResponse, not a Des3Bean, and its data is the list of
                // numeric book ids.
                val bookcaseResponse = json as BookcaseResponse
                val bookIds = bookcaseResponse.data
                if (!bookIds.isNullOrEmpty()) {
                    // The order snapshot is retaken only when the shelf has books. Then the shelf
                    // and the stored rows are cleared, so the detail replies rebuild both from
                    // scratch.
                    mRequestNum = 0
                    if (!sAllBookcaseEntity.isNullOrEmpty()) {
                        mSortList.clear()
                        for (bookcaseBean in sAllBookcaseEntity) {
                            mSortList.add(bookcaseBean.book_id.toInt())
                        }
                        sAllBookcaseEntity.clear()
                        mModel.deleteAllBookcaseEntity()
                    }
                    for (bookId in bookIds) {
                        // Integer division picks the folder: id 12345 gives dir 12 and the path
                        // api/book/detail/12/12345.json.
                        val dir = bookId / 1000
                        val url =
                            BASE_NOVEL_URL + "api/book/detail" + "/" + dir + "/" + bookId + ".json"
                        mModel.getBookDetail(url)
                    }
                    // Three ids give 2, the index the batch check in getBookDetail waits for.
                    mRequestTotal = bookIds.size - 1
                } else {
                    // An empty remote shelf sets only the list adapter to a lone add placeholder;
                    // the grid adapter keeps its data. It also asks for recommendations, whose
                    // reply opens the popup.
                    val bookcaseBean = BookcaseBean()
                    bookcaseBean.isAdd = true
                    val bookcaseList = arrayListOf<BookcaseBean>()
                    bookcaseList.add(bookcaseBean)
                    mBookAdapter.setData(bookcaseList)
                    mModel.getRecommendBook()
                }
            }
            "getRecommendBook" -> {

                val des3Bean = json as Des3Bean
                val decode = Des3Util.decode(des3Bean.data)
                val listType = object : TypeToken<List<RecommendBookResponse>>() {}.type
                val recommendBookResponse: List<RecommendBookResponse> =
                    Gson().fromJson(decode, listType)
                if (!recommendBookResponse.isNullOrEmpty()) {
                    // The popup opens only when the decoded list is non-empty.
                    showRecommendBookPopupWindow(recommendBookResponse)
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the setup from initView: the model stops shuffling and this fragment stops
        // receiving EventBus events. The flag APP_IS_DESTROY is then stored as 1.
        mModel.stopShuffling()
        eventBusUnRegister(this)
        SharedPreferencesTool.putSharedPreferences("APP_IS_DESTROY", 1)
    }


    /**
     * Ends a pending pull-to-refresh and switches the load service to ErrorCallback. The safe call
     * allows for a missing view.
     */
    override fun onlineError(json: BaseResponse) {
        refreshLayout?.finishRefresh()
        PostUtil.postCallbackDelayed(getMBaseLoadService(), ErrorCallback::class.java)
    }

    /**
     * Same handling as onlineError, for a request that threw instead of returning an error body.
     */
    override fun onlineFailure(e: Throwable) {
        refreshLayout?.finishRefresh()
        PostUtil.postCallbackDelayed(getMBaseLoadService(), ErrorCallback::class.java)
    }

    /**
     * Registers for events and creates the three adapters before the first requests are issued,
     * because the reply callbacks use the lateinit adapters.
     */
    private fun initView() {
        eventBusRegister(this)
        mBookAdapter = BookAdapter(requireContext())
        mBookGridAdapter = BookGridAdapter(requireContext())
        mRecommendBookAdapter = RecommendBookAdapter(requireContext())
        mModel.getBookcaseRecommend()
        mModel.getBookcase()
        mModel.loadRoom()

        // Dragging the strip stops automatic shuffling and lifting the finger restarts it.
        // Returning false leaves the touch to the RecyclerView, so manual scrolling still works.
        rvRecommend.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_UP -> mModel.startShuffling()
                MotionEvent.ACTION_MOVE -> mModel.stopShuffling()
            }
            false
        }
        rvRecommend.setHorizontalLinearRecyclerView(requireContext(), mRecommendBookAdapter)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mModel.getBookcase()
                mModel.getBookcaseRecommend()
            }

        })

        mRecommendBookAdapter.setOnItemClickListener(object :
            BaseRecyclerViewAdapter.OnItemClickListener<BookcaseRecommendResponse> {
            override fun onItemClick(item: BookcaseRecommendResponse, position: Int) {
                val intent = Intent(requireContext(), BookDetailsActivity::class.java)
                intent.putExtra("BOOK_ID", item.book_id)
                startActivity(intent)
            }
        })

        // List and grid show the same bean list; only one is visible at a time, chosen by
        // listChange.
        rvBook.setVerticalLinearRecyclerView(requireContext(), mBookAdapter)
        mBookAdapter.setOnItemClickListener(object :
            BaseRecyclerViewAdapter.OnItemClickListener<BookcaseBean> {
            override fun onItemClick(item: BookcaseBean, position: Int) {
                // A tap is dropped whenever isClick() returns false.
                if (!isClick()) {
                    return
                }
                if (item.isAdd) {
                    EventBus.getDefault().post(AddBookEvent())
                } else {
                    toReadActivity(item)
                }
            }
        })
        // Three columns, matching the 0, 1, 2 cycle that getBookcaseList writes into each bean's
        // position.
        rvBookGrid.setGridRecyclerView(requireContext(), mBookGridAdapter, 3)
        mBookGridAdapter.setOnItemClickListener(object :
            BaseRecyclerViewAdapter.OnItemClickListener<BookcaseBean> {
            override fun onItemClick(item: BookcaseBean, position: Int) {
                if (!isClick()) {
                    return
                }
                if (item.isAdd) {
                    EventBus.getDefault().post(AddBookEvent())
                } else {
                    toReadActivity(item)
                }
            }
        })
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mModel.getBookcase()
                mModel.getBookcaseRecommend()
            }

        })
        ivEditor.setOnClickListener(this)
        ivList.setOnClickListener(this)
        ivHistory.setOnClickListener(this)
        clSearch.setOnClickListener(this)
    }

    /**
     * Builds the CollBookBean the reader expects from a shelf bean, using fixed values for
     * latelyFollower and retentionRatio. It then opens ReadActivity at the saved chapter.
     */
    fun toReadActivity(item: BookcaseBean) {
        val collBookBean = CollBookBean()
        collBookBean._id = item.book_id
        collBookBean.title = item.book_name
        collBookBean.author = item.author_name
        collBookBean.shortIntro = item.book_brief
        collBookBean.cover = item.book_cover
        collBookBean.latelyFollower = 5000
        collBookBean.retentionRatio = 22.87
        collBookBean.updated = item.update_time
        // chapter_count is converted with toInt, so it must hold a plain number.
        collBookBean.chaptersCount = item.chapter_count.toInt()
        collBookBean.lastChapter = item.chapter_new_name
        var chapterId = 0
        // Looks up the saved chapter by book_id in the shared shelf; the last match wins. A
        // missing or empty chapter_id gives chapter 0.
        for (bookcaseEntity in sAllBookcaseEntity) {
            val bookId = bookcaseEntity.book_id
            if (bookId == item.book_id) {
                val entityChapterId = bookcaseEntity.chapter_id
                chapterId =
                    if (!entityChapterId.isNullOrEmpty()) {
                        entityChapterId.toInt()
                    } else {
                        0
                    }
            }
        }

        ReadActivity.startActivity(requireContext(), collBookBean, chapterId)

    }

    private fun showRecommendBookPopupWindow(data: List<RecommendBookResponse>) {
        // Created on first use and reused for every later recommendation reply.
        if (mRecommendBookPopupWindow == null) {
            mRecommendBookPopupWindow = RecommendBookPopupWindow()
        }
        mRecommendBookPopupWindow?.showRecommendBookDialog(requireContext(), rvBook, data)
    }

    private fun listChange() {

        val dataList = mBookGridAdapter.getDataList()
        // The toggle is ignored until the grid adapter has received data.
        if (dataList.isNullOrEmpty()){
            return
        }
        isList = !isList
        if (isList) {
            // The icon shows the mode a tap switches to, not the current one.
            ivList.setImageResource(R.mipmap.bookcase_cover_icon)
            rvBook.setVisible(true)
            rvBookGrid.setVisible(false)
        } else {
            ivList.setImageResource(R.mipmap.bookcase_icon_list)
            rvBook.setVisible(false)
            rvBookGrid.setVisible(true)
        }
    }


    /**
     * Reverses the shelf so the newest book comes first and writes a column index cycling 0, 1, 2
     * into each bean. For example, shelf [A, B, C, D] yields D0, C1, B2, A0, then an add
     * placeholder. The index is written onto the shared beans themselves.
     */
    private fun getBookcaseList(): MutableList<BookcaseBean> {
        val bookcaseLists: MutableList<BookcaseBean> = ArrayList()
        var position = 0
        for (i in sAllBookcaseEntity.size - 1 downTo 0) {
            val bookcaseEntity = sAllBookcaseEntity[i]
            bookcaseEntity.position = position
            bookcaseLists.add(bookcaseEntity)
            if (position == 2) {
                position = 0
            } else {
                position++
            }
        }
        val bookcaseEntity = BookcaseBean()
        bookcaseEntity.isAdd = true
        bookcaseLists.add(bookcaseEntity)
        return bookcaseLists
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHostResetEvent(hostResetEvent: HostResetEvent) {
        // On a host reset, both lists are refetched.
        mModel.getBookcase()
        mModel.getBookcaseRecommend()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteBookEvent(deleteBookEvent: DeleteBookEvent) {
        // After a deletion, the shelf is rebuilt from the stored rows rather than patched in
        // memory.
        sAllBookcaseEntity.clear()
        val dbAllBookcaseEntity = mModel.getAllBookcaseEntity()
        if (!dbAllBookcaseEntity.isNullOrEmpty()) {
            sAllBookcaseEntity.addAll(dbAllBookcaseEntity)
        }
        setData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadRecordEvent(readRecordEvent: ReadRecordEvent) {

        // Updates the shelf bean first, storing the event's chapterId minus one as a string, so 5
        // becomes "4". Only the list adapter's matching row is then refreshed.
        val bookId = readRecordEvent.bookId
        for (i in sAllBookcaseEntity.indices) {
            val bookcaseEntity = sAllBookcaseEntity[i]
            if (bookcaseEntity.book_id == bookId) {
                bookcaseEntity.read_chapter_name = readRecordEvent.title
                bookcaseEntity.chapter_id = "${readRecordEvent.chapterId.toInt() - 1}"
                break
            }
        }

        val dataList = mBookAdapter.getDataList()
        for (i in dataList.indices) {
            val bookcaseEntity = dataList[i]
            if (bookcaseEntity.book_id == bookId) {
                bookcaseEntity.read_chapter_name = readRecordEvent.title
                mBookAdapter.notifyItemChanged(i)
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJoinBookEvent(joinBookEvent: JoinBookEvent) {
        val bookcaseEntity = joinBookEvent.bookcaseBean
        // Unlike setData, the stored chapter name is applied even when empty, whenever a record
        // exists.
        val bookRecordBean = mModel.getBookRecord(bookcaseEntity)
        if (bookRecordBean != null) {
            val chapterName = bookRecordBean.getChapterName()
            bookcaseEntity.read_chapter_name = chapterName
            bookcaseEntity.chapter_id = "${bookRecordBean.chapter}"
        }
        // Appended at the end, so after the reversal in getBookcaseList the new book is shown
        // first.
        sAllBookcaseEntity.add(bookcaseEntity)
        val bookcaseList = getBookcaseList()
        mBookGridAdapter.setData(bookcaseList)
        mBookAdapter.setData(bookcaseList)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadingOrderEvent(readingOrderEvent: ReadingOrderEvent) {
        val bookId = readingOrderEvent.book_id
        var readBookcase: BookcaseBean? = null
        // Moves the book just read to the end of the shelf, which puts it at the top of the shown
        // list. The loop breaks right after remove, so iteration does not continue over the
        // changed list.
        for (bookcaseEntity in sAllBookcaseEntity) {
            if (bookcaseEntity.book_id == bookId) {
                sAllBookcaseEntity.remove(bookcaseEntity)
                readBookcase = bookcaseEntity
                break
            }
        }
        if (readBookcase != null) {
            sAllBookcaseEntity.add(readBookcase)
        }
        val bookcaseList = getBookcaseList()
        mBookGridAdapter.setData(bookcaseList)
        mBookAdapter.setData(bookcaseList)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(loginEvent: LoginEvent) {
        // Clears memory, the order snapshot, the stored rows and both adapters' lists of the old
        // account, then refetches the bookcase and recommendations for the new account.
        sAllBookcaseEntity.clear()
        mSortList.clear()
        mModel.deleteAllBookcaseEntity()
        mBookGridAdapter.getDataList().clear()
        mBookAdapter.getDataList().clear()
        mModel.getBookcase()
        mModel.getBookcaseRecommend()
    }
}
