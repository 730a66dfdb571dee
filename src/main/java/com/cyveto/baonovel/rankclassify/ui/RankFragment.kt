/*
 * Shows a ranking screen with two lists: rank categories, and the books of the selected category
 * paged inside a pull-to-refresh layout. On start it asks the model for the categories of the
 * gender argument, and the reply preselects the first category and requests page 1 of its books.
 * Tapping another category moves the selection mark and starts an auto-refresh, which reloads page
 * 1; load-more raises the page instead. All replies come back through onlineSuccess, keyed by
 * responseName, and are decrypted and parsed from JSON before they fill the adapters. mPage and
 * mClassifyId are shared by every book request and by the reply handling.
 */
package com.cyveto.baonovel.rankclassify.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseFragment
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.library.ui.BookDetailsActivity
import com.cyveto.baonovel.rankclassify.adapter.RankAdapter
import com.cyveto.baonovel.rankclassify.adapter.RankBookAdapter
import com.cyveto.baonovel.rankclassify.api.bean.RankBookResponse
import com.cyveto.baonovel.rankclassify.api.bean.RankClassifyResponse
import com.cyveto.baonovel.rankclassify.model.IRankView
import com.cyveto.baonovel.rankclassify.model.RankModel
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.utils.Des3Util
import com.cyveto.baonovel.utils.PostUtil
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.rankclassify_fragment_rank.*

/**
 * gender is kept in the arguments too, because the system recreates the fragment through the
 * no-argument constructor and hands the saved arguments back.
 */
class RankFragment(var gender:String = "") : BaseFragment(), IRankView {

    init {
        arguments = Bundle().apply { putString("GENDER", gender) }
    }

    private var mModel = RankModel(this)
    private var mPage=1
    private var mClassifyId = 0
    // Index of the selected category row; it starts at 0 to match the first row that the category
    // reply preselects.
    private var mOldIndexItem=0
    private lateinit var mRankAdapter:RankAdapter
    private lateinit var mRankBookAdapter :RankBookAdapter


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Falls back to the field's current value if the arguments lack the key.
        gender = requireArguments().getString("GENDER", gender)
        mRankAdapter= RankAdapter(requireContext())
        rvRankType.setVerticalLinearRecyclerView(requireContext(),mRankAdapter)
        mRankAdapter.setOnItemClickListener(object: BaseRecyclerViewAdapter.OnItemClickListener<RankClassifyResponse> {
            override fun onItemClick(item: RankClassifyResponse, position: Int) {
                // Tapping the row that is already selected does nothing, so it causes no duplicate
                // reload.
                if(item.isSelect){
                    return
                }
                // Unmarks the old row so only one row shows as selected; e.g. with row 0 selected,
                // tapping row 3 redraws rows 0 and 3.
                if(mOldIndexItem!=-1){
                    mRankAdapter.dataList[mOldIndexItem].isSelect=false
                    mRankAdapter.notifyItemChanged(mOldIndexItem)
                }
                mOldIndexItem=position
                item.isSelect=true
                mRankAdapter.notifyItemChanged(position)
                mPage=1
                mClassifyId=item.id
                // Triggers the refresh listener set below, which requests page 1 of the category
                // just stored in mClassifyId.
                refreshLayout.autoRefresh()
            }
        })

        mRankBookAdapter= RankBookAdapter(requireContext())
        rvRankContent.setVerticalLinearRecyclerView(requireContext(),mRankBookAdapter)
        mRankBookAdapter.setOnItemClickListener(object: BaseRecyclerViewAdapter.OnItemClickListener<RankBookResponse>{
            override fun onItemClick(item: RankBookResponse, position: Int) {
                var intent= Intent(requireContext(),BookDetailsActivity::class.java)
                intent.putExtra("BOOK_ID",item.book_id)
                startActivity(intent)
            }
        })


        // gender must hold an integer string here, since toInt throws on an empty or non-numeric
        // value.
        mModel.getRankClassify(gender.toInt())


        refreshLayout.setEnableFooterFollowWhenNoMoreData(true)
        refreshLayout.setOnRefreshListener(object:OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPage=1
                mModel.getRankBook(mClassifyId,mPage)
            }
        })
        refreshLayout.setOnLoadMoreListener(object: OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // E.g. after page 1, load-more asks for page 2; if that request fails, loadFailed
                // steps mPage back to 1.
                mPage += 1
                mModel.getRankBook(mClassifyId,mPage)
            }
        })
    }

    override fun onCreateFragmentView(): Int {
        return R.layout.rankclassify_fragment_rank
    }

    override fun clickView(v: View) {
    }

    override fun onNetReload(v: View) {
    }

    override fun onlineSuccess(json: BaseResponse) {
        PostUtil.postSuccessDelayed(mBaseLoadService)
        when(json.responseName){
            "getRankClassify"->{
                // The payload arrives as an encrypted string that is decoded before Gson parses it
                // as a JSON list.
                val data = Des3Util.decode((json as Des3Bean).data)
                val type = object : TypeToken<List<RankClassifyResponse>>() {}.type
                var dataList = Gson().fromJson<List<RankClassifyResponse>>(data, type)
                if(dataList.isNotEmpty()){
                    // Preselect the first category and load its books
                    mPage=1
                    // The flag is set before setData, so the first row is drawn as selected from
                    // the start.
                    dataList[0].isSelect=true
                    mClassifyId=dataList[0].id
                    mModel.getRankBook(dataList[0].id,mPage)
                    mRankAdapter.setData(dataList.toMutableList())
                }
            }

            "getRankBook"->{
                // Both indicators are closed because this reply may answer either a refresh or a
                // load-more.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
                val data = Des3Util.decode((json as Des3Bean).data)
                val type = object : TypeToken<List<RankBookResponse>>() {}.type
                var dataList = Gson().fromJson<List<RankBookResponse>>(data, type)
                if(dataList.isNotEmpty()){
                    // Page 1 replaces the list and scrolls to the top; any later page is appended
                    // below the rows already shown.
                    if(mPage==1){
                        rvRankContent.scrollToPosition(0)
                        mRankBookAdapter.dataList.clear()
                    }
                    mRankBookAdapter.dataList.addAll(dataList)
                    mRankBookAdapter.notifyDataSetChanged()
                }else{
                    // An empty first page (another list picked) empties the list too.
                    if(mPage==1){
                        mRankBookAdapter.dataList.clear()
                        mRankBookAdapter.notifyDataSetChanged()
                    }
                    // Marks the end of the data, so the footer stops offering load-more for this
                    // category.
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }

        }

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
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
        // The guard keeps mPage from dropping below 1 when a page-1 refresh fails.
        if(mPage>1) mPage--
    }


}
