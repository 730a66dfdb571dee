/*
 * Shows one channel's books as a paged vertical list, taking the channel id and title from the
 * CHAN_ID and CHAN_NAME extras. ColumnModel fetches a page. onlineSuccess then decodes the
 * Des3Bean payload with Des3Util, parses it with Gson into BookDTO rows appended to the adapter,
 * and closes the SmartRefreshLayout indicators. Pull-to-refresh resets mPage to 1 and empties the
 * list, load-more advances mPage, and loadFailed undoes that advance when a request fails. Tapping
 * a row opens BookDetailsActivity.
 */
package com.cyveto.baonovel.library.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.library.adapter.ColumnAdapter
import com.cyveto.baonovel.library.api.bean.BookDetailsResponse
import com.cyveto.baonovel.library.api.bean.ChannelMoreListResponse
import com.cyveto.baonovel.library.bean.BookDTO
import com.cyveto.baonovel.library.model.ColumnModel
import com.cyveto.baonovel.library.model.IColumnView
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.utils.Des3Util
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class ColumnActivity : BaseActivity(), IColumnView {

    private lateinit var mColumnAdapter: ColumnAdapter

    private val mModel = ColumnModel(this)

    /**
     * 1-based page sent with every getChannelMoreList call; it is the only paging state and is
     * shared by refresh, load-more and loadFailed.
     */
    private var mPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.library_activity_column)
        val chanId = intent.getStringExtra("CHAN_ID")
        val chanName = intent.getStringExtra("CHAN_NAME")
        findViewById<View>(R.id.commonTitle).findViewById<TextView>(R.id.tvTitleCenter).text = chanName
        // Only the back icon is registered, and clickView finishes the activity for any view
        // routed to it.
        findViewById<View>(R.id.commonTitle).findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        // The request goes out before mColumnAdapter is assigned below. The reply is posted to the
        // main thread, so it runs only after onCreate returns and the lateinit field is set.
        // Without a channel id nothing is requested and the list stays empty.
        if (!chanId.isNullOrEmpty()) {
            mModel.getChannelMoreList(chanId, mPage)
        }

        mColumnAdapter = ColumnAdapter(this@ColumnActivity)
        findViewById<RecyclerView>(R.id.rvColumn).setVerticalLinearRecyclerView(this@ColumnActivity, mColumnAdapter)

        mColumnAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<BookDTO> {
            override fun onItemClick(item: BookDTO, position: Int) {
                val intent = Intent(this@ColumnActivity, BookDetailsActivity::class.java)
                // Passes the row's book_id as the BOOK_ID extra for BookDetailsActivity.
                intent.putExtra("BOOK_ID", item.book_id)
                startActivity(intent)
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing before the request means the refresh reply lands in an empty list
                // instead of after the old rows.
                mPage = 1
                mColumnAdapter.getDataList().clear()
                mColumnAdapter.notifyDataSetChanged()
                if (!chanId.isNullOrEmpty()) {
                    mModel.getChannelMoreList(chanId, mPage)
                }
            }

        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // After page 2 has loaded this asks for page 3, and that reply's rows are appended
                // after the existing ones.
                mPage++
                if (!chanId.isNullOrEmpty()) {
                    mModel.getChannelMoreList(chanId, mPage)
                }
            }

        })

    }

    override fun clickView(v: View) {
        finish()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onlineSuccess(json: BaseResponse) {
        // Dispatches on the tag set by ColumnModel; the response must really be a Des3Bean, or the
        // as cast throws ClassCastException.
        when (json.responseName) {
            "getChannelMoreList" -> {
                val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                // Both indicators are closed on every success, whichever gesture started the
                // request.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                val decodeData = Des3Util.decode((json as Des3Bean).data)
                val type = object : TypeToken<List<ChannelMoreListResponse>>() {}.type
                val list: List<ChannelMoreListResponse>? = Gson().fromJson<List<ChannelMoreListResponse>>(decodeData, type)
                // A null or empty page means the channel has no more books, so load-more is
                // switched to its no-more-data state and nothing is added.
                if (list.isNullOrEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    for (channelMoreListResponse in list) {
                        val bookDTO = BookDTO()
                        bookDTO.book_id = channelMoreListResponse.book_id
                        bookDTO.book_name = channelMoreListResponse.book_name
                        bookDTO.book_brief = channelMoreListResponse.book_brief
                        bookDTO.author_name = channelMoreListResponse.author_name
                        bookDTO.book_cover = channelMoreListResponse.book_cover
                        bookDTO.category_name = channelMoreListResponse.category_name
                        bookDTO.book_is_action = channelMoreListResponse.book_is_action
                        mColumnAdapter.getDataList().add(bookDTO)
                    }
                    // Rows keep the server's order, and a single full notify follows the whole
                    // batch.
                    mColumnAdapter.notifyDataSetChanged()
                }
            }
            "getBookDetail" -> {
                val data = (json as Des3Bean).data
                // An empty payload is ignored; otherwise the decoded object's result, if present,
                // is added as one more row at the end of the list.
                if (!data.isNullOrEmpty()) {
                    val decodeData = Des3Util.decode(data)
                    val bookDetailsResponse =
                        Gson().fromJson(decodeData, BookDetailsResponse::class.java)
                    val bean: BookDetailsResponse.BookDetailsDTO? = bookDetailsResponse.result
                    if (bean != null) {
                        val bookDTO = BookDTO()
                        bookDTO.book_id = bean.book_id
                        bookDTO.book_name = bean.book_name
                        bookDTO.book_brief = bean.book_brief
                        bookDTO.author_name = bean.author_name
                        bookDTO.book_cover = bean.book_cover
                        bookDTO.category_name = bean.category_name
                        bookDTO.book_is_action = bean.book_is_action
                        mColumnAdapter.getDataList().add(bookDTO)
                        mColumnAdapter.notifyDataSetChanged()
                    }

                }
            }
        }
    }

    /**
     * Non-zero codes and failures leave the list as it is, close both indicators and step back
     * from a page that load-more did not get, so the next load-more asks for it again.
     */
    override fun onlineError(json: BaseResponse) {
        loadFailed()
    }

    override fun onlineFailure(e: Throwable) {
        loadFailed()
    }

    /**
     * finishRefresh(false) and finishLoadMore(false) close the indicators as failed; mPage never
     * drops below 1, so a failed first load or refresh leaves it at 1.
     */
    private fun loadFailed() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
        if (mPage > 1) mPage--
    }
}
