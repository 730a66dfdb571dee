/*
 * Shows one book's details, its chapter list and recommendations from the same category, and lets
 * the user add the book to the shelf or open the reader. The activity hands requests to
 * BookDetailModel and receives results through the IBookDetailView callbacks, where onlineSuccess
 * picks a branch by responseName. The detail response builds the CollBookBean passed to
 * ReadActivity and starts the recommendation request with the book's category id. The chapter
 * response arrives encrypted and is decoded before it fills the chapter adapter. The join state
 * lives in the label of tvJoin, which isJoin and the EventBus handler both switch.
 */
package com.cyveto.baonovel.library.ui

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.bookcase.api.bean.BookRecommendResponse
import com.cyveto.baonovel.bookcase.api.bean.ChapterResponse
import com.cyveto.baonovel.library.adapter.ChapterAdapter
import com.cyveto.baonovel.library.adapter.LibraryBookTwoAdapter
import com.cyveto.baonovel.library.api.bean.BookDetailsResponse
import com.cyveto.baonovel.library.bean.BookDTO
import com.cyveto.baonovel.library.model.BookDetailModel
import com.cyveto.baonovel.library.model.IBookDetailView
import com.cyveto.baonovel.reader.bean.CollBookBean
import com.cyveto.baonovel.reader.event.ReadJoinBookEvent
import com.cyveto.baonovel.reader.ui.ReadActivity
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.utils.Des3Util
import com.cyveto.baonovel.utils.GlideUtil
import com.cyveto.baonovel.utils.PostUtil
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.eventBusRegister
import com.cyveto.baonovel.utils.eventBusUnRegister
import com.cyveto.baonovel.utils.setContentColor
import com.cyveto.baonovel.utils.setGridRecyclerView
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.cyveto.baonovel.utils.setVisible
import com.cyveto.baonovel.utils.loadCallback.PlaceholderCallback
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BookDetailsActivity : BaseActivity(), IBookDetailView {

    /**
     * The model is built with this activity as its view, so its results come back through
     * onlineSuccess and isJoin.
     */
    private val mModel = BookDetailModel(this)
    private lateinit var mChapterAdapter: ChapterAdapter
    private lateinit var mRecommendAdapter: LibraryBookTwoAdapter
    private lateinit var mLoadService: LoadService<Any>
    /**
     * Stays null until the detail response arrives; the reader is opened with whatever value it
     * holds at click time.
     */
    private var mCollBookBean: CollBookBean? = null
    /**
     * Set only when the decoded chapter list is non-empty; while it is null or empty the read
     * button does nothing.
     */
    private var mChapters: MutableList<ChapterResponse.ChapterDTO>? = null
    /**
     * Filled from the detail response and reused by the refresh buttons to request another set of
     * recommendations.
     */
    private var mCategoryId = ""

    /**
     * Labels of the two segment tabs; index 0 shows the details block and index 1 the chapter card
     * in onTabSelect.
     */
    private val mTabs = arrayOf("详情", "目录")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.library_activity_book_details)

        // The like section is hidden unless the stored flag is exactly "on", so a missing value
        // hides it too. Recommendations are still requested and bound either way.
        if (SharedPreferencesTool.getSharedPreferencesString("DETAIL_RECOMMEND") != "on") {
            findViewById<ConstraintLayout>(R.id.clLike).visibility = View.GONE
        }

        // A missing extra becomes an empty id, which is still passed to every model call.
        val bookId = intent.getStringExtra("BOOK_ID") ?: ""
        mModel.initData(bookId)

        mChapterAdapter = ChapterAdapter(this)
        findViewById<RecyclerView>(R.id.rvChapter).setVerticalLinearRecyclerView(this, mChapterAdapter)
        mChapterAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ChapterResponse.ChapterDTO> {
            override fun onItemClick(item: ChapterResponse.ChapterDTO, position: Int) {
                // The reader gets a zero-based index taken from the chapter's own _id, not from
                // the list position, so it still points at the right chapter after setOrder
                // reverses the list; an _id of "1" opens index 0.
                ReadActivity.startActivity(this@BookDetailsActivity, mCollBookBean, item._id.toInt() - 1)
            }
        })

        mRecommendAdapter = LibraryBookTwoAdapter(this, "row")
        findViewById<RecyclerView>(R.id.rvLike).setGridRecyclerView(this, mRecommendAdapter, 3)
        mRecommendAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<BookDTO> {
            override fun onItemClick(item: BookDTO, position: Int) {
                // Opens a new instance of this activity for the chosen book on top of the current
                // one.
                val intent = Intent(this@BookDetailsActivity, BookDetailsActivity::class.java)
                intent.putExtra("BOOK_ID", item.book_id)
                startActivity(intent)
            }
        })

        // Both requests go out before mLoadService is assigned below. Because it is lateinit and
        // used in the detail branch of onlineSuccess, it must be set before that response is
        // delivered.
        mModel.getBookDetail(bookId)
        mModel.getBookChapter(bookId)
        val loadSir = LoadSir.Builder()
                .addCallback(PlaceholderCallback())
                .setDefaultCallback(PlaceholderCallback::class.java)
                .build()
        // Retry from the placeholder only asks for the book detail again, not the chapter list.
        mLoadService = loadSir.register(this) {
            mModel.getBookDetail(bookId)
        }

        // Paired with the unregister in onDestroy, so onReadJoinBookEvent only runs while this
        // screen exists.
        eventBusRegister(this)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.linJoin).setOnClickListener(this)
        findViewById<TextView>(R.id.tvRead).setOnClickListener(this)
        findViewById<TextView>(R.id.tvChange).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivChange).setOnClickListener(this)
        findViewById<TextView>(R.id.tvChapterOrder).setOnClickListener(this)

        findViewById<SegmentTabLayout>(R.id.segmentTabLayout).setTabData(mTabs)
        findViewById<SegmentTabLayout>(R.id.segmentTabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        findViewById<ConstraintLayout>(R.id.clInfo).setVisible(true)
                        findViewById<CardView>(R.id.cvChapter).setVisible(false)
                    }
                    1 -> {
                        findViewById<ConstraintLayout>(R.id.clInfo).setVisible(false)
                        findViewById<CardView>(R.id.cvChapter).setVisible(true)
                        // Switching to the chapter tab also scrolls to the bottom of the page.
                        findViewById<NestedScrollView>(R.id.nestedScrollView)
                                .fullScroll(View.FOCUS_DOWN)
                    }
                }
            }

            override fun onTabReselect(position: Int) {}
        })

        findViewById<NestedScrollView>(R.id.nestedScrollView)
                .setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                        // The second back bar shows once the page has scrolled more than 300
                        // pixels and hides again at 300 or less.
                        if (scrollY > 300) {
                            findViewById<ConstraintLayout>(R.id.clBack).setVisible(true)
                        } else {
                            findViewById<ConstraintLayout>(R.id.clBack).setVisible(false)
                        }
                    }
                })
    }

    override fun clickView(v: View) {
        when (v.id) {
            R.id.ivBack, R.id.ivBack2 -> {
                finish()
            }
            R.id.linJoin -> {
                // The label doubles as the join state: the model is asked to join only while it
                // still reads "加入书架". Taps after isJoin or the join event have changed it do
                // nothing.
                if (findViewById<TextView>(R.id.tvJoin).text == "加入书架") {
                    mModel.joinBook()
                }
            }
            R.id.tvRead -> {
                // Without a loaded chapter list the tap is ignored; otherwise the reader opens at
                // index 0, whatever order the chapter list is shown in.
                if (mChapters.isNullOrEmpty()) return
                ReadActivity.startActivity(this, mCollBookBean, 0)
            }
            R.id.ivChange, R.id.tvChange -> {
                mModel.getRecommend(mCategoryId)
            }
            R.id.tvChapterOrder -> {
                setOrder()
            }
        }
    }

    /**
     * Each response is cast to the type that matches its responseName, so a name and type that
     * disagree would throw ClassCastException.
     */
    override fun onlineSuccess(json: BaseResponse) {
        when (json.responseName) {
            "getBookDetail" -> {
                PostUtil.postSuccessDelayed(mLoadService)

                (json as BookDetailsResponse).result?.let {
                    // A fresh bean replaces any earlier one each time the detail arrives, for
                    // example after a retry.
                    mCollBookBean = CollBookBean()
                    mCollBookBean?._id = it.book_id
                    mCollBookBean?.title = it.book_name
                    mCollBookBean?.author = it.author_name
                    mCollBookBean?.shortIntro = it.book_brief
                    mCollBookBean?.cover = it.book_cover
                    mCollBookBean?.latelyFollower = 5000
                    mCollBookBean?.retentionRatio = 22.87
                    mCollBookBean?.updated = it.update_time
                    mCollBookBean?.lastRead = it.update_time
                    // chapter_count and pay_type fall back to 0 when null or empty; any other
                    // non-numeric text makes toInt throw.
                    mCollBookBean?.chaptersCount = if (it.chapter_count.isNullOrEmpty()) 0 else it.chapter_count.toInt()
                    mCollBookBean?.lastChapter = it.chapter_new_name
                    mCollBookBean?.payStatus = if (it.pay_type.isNullOrEmpty()) 0 else it.pay_type.toInt()

                    findViewById<TextView>(R.id.tvBookName).text = it.book_name
                    findViewById<TextView>(R.id.tvBookAuthor).text = it.author_name
                    // Counts longer than four digits drop their last four and are shown in units
                    // of ten thousand, truncated rather than rounded. "1234567" shows as "123"
                    // with "万", while "9999" shows as is with "字".
                    if (it.book_word_num.length > 4) {
                        findViewById<TextView>(R.id.tvWordNum).text = it.book_word_num.substring(0, it.book_word_num.length - 4)
                        findViewById<TextView>(R.id.tvWordUnit).text = "万"
                    } else {
                        findViewById<TextView>(R.id.tvWordNum).text = it.book_word_num
                        findViewById<TextView>(R.id.tvWordUnit).text = "字"
                    }
                    findViewById<TextView>(R.id.tvTypeName).text = it.category_name
                    findViewById<TextView>(R.id.tvReadNum).text = it.book_read_num
                    // A value of "1" marks the book finished; anything else, including null,
                    // labels it as still being serialized.
                    if (it.book_is_action == "1") {
                        findViewById<TextView>(R.id.tvBookType).text = "完结"
                    } else {
                        findViewById<TextView>(R.id.tvBookType).text = "连载"
                        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(it.update_time.toLong() * 1000))
                    }
                    findViewById<TextView>(R.id.tvBookIntroduce2).text = it.book_brief
                    findViewById<TextView>(R.id.tvChapterNum).text = "本书共" + it.chapter_count + "章"

                    mCategoryId = it.category_id
                    // Recommendations are requested only after the detail supplies the category
                    // id.
                    mModel.getRecommend(it.category_id)
                    GlideUtil.loadImage(it.book_cover, findViewById(R.id.ivCover))
                }
            }
            "getRecommend" -> {
                val books = (json as BookRecommendResponse).data
                // An empty or null result keeps the adapter's previous recommendations.
                if (!books.isNullOrEmpty()) {
                    mRecommendAdapter.setData(books.toMutableList())
                }
            }
            "getBookChapter" -> {
                // The chapter list comes as an encrypted string in data; it is decrypted with
                // Des3Util and then parsed as ChapterResponse JSON.
                val data = (json as Des3Bean).data
                if (!data.isNullOrEmpty()) {
                    val text = Des3Util.decode(data)
                    val list = Gson().fromJson(text, ChapterResponse::class.java).result
                    if (!list.isNullOrEmpty()) {
                        // mChapters and the adapter get separate copies, so sorting the adapter's
                        // list in setOrder leaves mChapters in response order.
                        mChapters = list.toMutableList()
                        mChapterAdapter.setData(list.toMutableList())
                    }
                }
            }
        }
    }

    override fun onlineError(json: BaseResponse) {

    }

    override fun onlineFailure(e: Throwable) {

    }

    /**
     * Called by the model after a successful join; it shows the same joined state as
     * onReadJoinBookEvent.
     */
    override fun isJoin() {
        findViewById<ImageView>(R.id.ivJoin).setImageResource(R.mipmap.library_details_select_icon)
        findViewById<TextView>(R.id.tvJoin).text = "已加书架"
        findViewById<TextView>(R.id.tvJoin).setContentColor(R.color.color_gray_cc)
    }

    /**
     * isOrder true means the next tap sorts descending. The first tap orders chapters by numeric
     * _id from highest to lowest and relabels the button "正序" for the way back; the next tap sorts
     * ascending and shows "倒序". Lists with fewer than two items are left unsorted.
     */
    private fun setOrder() {
        val drawable: Drawable?
        if (isOrder) {
            //按倒序排列，按钮显示正序
            drawable = resources.getDrawable(R.mipmap.library_sequence_icon)
            // Compound drawables set with setCompoundDrawables need explicit bounds, otherwise
            // they are drawn with zero size.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tvChapterOrder).setCompoundDrawables(drawable, null, null, null)
            findViewById<TextView>(R.id.tvChapterOrder).text = "正序"

            val chapters = mChapterAdapter.getDataList()
            if(chapters.size > 1){
                // Sorts the list returned by getDataList in place, comparing _id as an integer so
                // "10" comes after "9".
                chapters.sortByDescending { it._id.toInt() }
            }

        } else {
            //按正序排列，按钮显示倒序
            drawable = resources.getDrawable(R.mipmap.library_reverse_icon)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tvChapterOrder).setCompoundDrawables(drawable, null, null, null)
            findViewById<TextView>(R.id.tvChapterOrder).text = "倒序"

            val chapters = mChapterAdapter.getDataList()
            if (chapters.size > 1){
                chapters.sortBy { it._id.toInt() }
            }
        }
        mChapterAdapter.notifyDataSetChanged()
        // Jumps back to the top so the first item of the new order is visible.
        findViewById<RecyclerView>(R.id.rvChapter).scrollToPosition(0)

        // Flipped last so the next tap takes the other branch.
        isOrder = !isOrder
    }

    private var isOrder = true

    override fun onDestroy() {
        super.onDestroy()
        eventBusUnRegister(this)
    }

    /**
     * Runs on the main thread because it changes views, and mirrors isJoin for a join reported
     * through a ReadJoinBookEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadJoinBookEvent(readJoinBookEvent: ReadJoinBookEvent) {
        findViewById<TextView>(R.id.tvJoin).text = "已加书架"
        findViewById<TextView>(R.id.tvJoin).setContentColor(R.color.color_gray_cc)
        findViewById<ImageView>(R.id.ivJoin).setImageResource(R.mipmap.library_details_select_icon)
    }

}
