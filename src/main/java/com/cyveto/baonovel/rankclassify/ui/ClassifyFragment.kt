/*
 * Lists the books of one category page by page and opens a book's details when a row is tapped.
 * The first request goes out in onActivityCreated, pull-to-refresh restarts at page 1 and
 * load-more asks for the next page, all through the same model call. Answers come back through the
 * online callbacks, where mPage decides whether the decoded list replaces or extends the adapter's
 * rows. mPage is the only state these paths share, so each callback reads the page that was asked
 * for last.
 */
package com.cyveto.baonovel.rankclassify.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseFragment
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.library.ui.BookDetailsActivity
import com.cyveto.baonovel.rankclassify.adapter.ClassifyBookAdapter
import com.cyveto.baonovel.rankclassify.api.bean.RankBookResponse
import com.cyveto.baonovel.rankclassify.model.ClassifyModel
import com.cyveto.baonovel.rankclassify.model.IClassifyView
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.utils.Des3Util
import com.cyveto.baonovel.utils.PostUtil
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 分类二级页 Fragment. id is the category it lists; it is kept in the arguments too, because the
 * system recreates the fragment through the no-argument constructor and hands the saved arguments
 * back.
 */
class ClassifyFragment(var id: String = "") : BaseFragment(), IClassifyView {

    /**
     * The model is handed this fragment as its view, which lets it report each answer back through
     * the callbacks below.
     */
    private var mModel: ClassifyModel = ClassifyModel(this)
    /**
     * Page last requested, never below 1. Refresh sets it to 1 and load-more raises it before
     * asking. For example, a failed load-more of page 3 brings it back to 2, so the next load-more
     * asks for 3 again.
     */
    private var mPage = 1

    private lateinit var mClassifyBookAdapter: ClassifyBookAdapter

    companion object {}

    init {
        arguments = Bundle().apply { putString("ID", id) }
    }

    override fun onCreateFragmentView(): Int {
        return R.layout.rankclassify_fragment_classify
    }

    // An error or failure closes both indicators and steps back from a page that load-more did
    // not get, so the next load-more asks for it again.
    override fun onlineError(json: BaseResponse) {
        loadFailed()
    }

    override fun onlineFailure(e: Throwable) {
        loadFailed()
    }

    private fun loadFailed() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
        // The guard keeps a failed first load or refresh at page 1.
        if (mPage > 1) mPage--
    }

    override fun onNetReload(v: View) {

    }

    override fun clickView(v: View) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reads the id back from the arguments, keeping the constructor value if the key is
        // absent.
        id = requireArguments().getString("ID", id)

        mClassifyBookAdapter = ClassifyBookAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvClassifyContent)
            .setVerticalLinearRecyclerView(requireContext(), mClassifyBookAdapter)

        // 点击跳转小说详情
        mClassifyBookAdapter.setOnItemClickListener(object :
            BaseRecyclerViewAdapter.OnItemClickListener<RankBookResponse> {
            override fun onItemClick(item: RankBookResponse, position: Int) {
                val intent = Intent(requireContext(), BookDetailsActivity::class.java)
                intent.putExtra("BOOK_ID", item.book_id)
                startActivity(intent)
            }
        })


        mModel.getClassifyBook(id, mPage)
        // With no more data, the footer stays right after the last row.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableFooterFollowWhenNoMoreData(true)
        // 下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener {
                // Resetting to 1 makes onlineSuccess clear the old rows before adding the new
                // ones.
                mPage = 1
                mModel.getClassifyBook(id, mPage)
            }

        // 加载更多
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnLoadMoreListener {
                mPage++
                mModel.getClassifyBook(id, mPage)
            }

    }

    /**
     * Closes both indicators, then decodes the response data with Des3Util and parses it with Gson
     * into a book list. This assumes the response is a Des3Bean, since any other subtype fails the
     * cast.
     */
    override fun onlineSuccess(json: BaseResponse) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
        PostUtil.postSuccessDelayed(mBaseLoadService)
        val decodeData = Des3Util.decode((json as Des3Bean).data)
        val listType = object : TypeToken<List<RankBookResponse>>() {}.type
        val bookList: List<RankBookResponse> =
            Gson().fromJson(decodeData, listType)
        // A null list, which Gson returns for empty input, takes the no-more-data branch just as
        // an empty list does.
        if (!bookList.isNullOrEmpty()) {
            // 刷新
            if (1 == mPage) {
                // Page 1 replaces the rows and later pages append. For example, a refresh of 20
                // books shows 20, and then page 2 with 20 more shows 40.
                mClassifyBookAdapter.dataList.clear()
            }
            mClassifyBookAdapter.dataList.addAll(bookList)
            mClassifyBookAdapter.notifyDataSetChanged()
        } else { // 数据全部加载完毕
            // An empty first page (a refresh) empties the list too.
            if (1 == mPage) {
                mClassifyBookAdapter.dataList.clear()
                mClassifyBookAdapter.notifyDataSetChanged()
            }
            // Any empty page stops load-more, including an empty refresh.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .finishLoadMoreWithNoMoreData()
        }
    }
}
