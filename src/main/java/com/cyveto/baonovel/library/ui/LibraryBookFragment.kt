/*
 * Shows one library channel page. It asks LibraryModel for the channel list of pid, and the model
 * reports back through the ILibraryView callbacks onlineSuccess, onlineError and onlineFailure. A
 * "getChannelList" success fills three parts of the page: the banner, the vertical list of channel
 * sections and a two-column panel grid. The first load, pull-to-refresh and load-failure reload
 * all send the same request, and each of the three callbacks ends the refresh spinner. Panel
 * clicks open the classify, rank or column screen, chosen by the panel's target.
 */
package com.cyveto.baonovel.library.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseFragment
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.library.adapter.ImageAdapter
import com.cyveto.baonovel.library.adapter.LibraryBookTypeAdapter
import com.cyveto.baonovel.library.adapter.LibraryRankAdapter
import com.cyveto.baonovel.library.api.bean.ChannelListResponse
import com.cyveto.baonovel.library.model.ILibraryView
import com.cyveto.baonovel.library.model.LibraryModel
import com.cyveto.baonovel.rankclassify.ui.ClassifyActivity
import com.cyveto.baonovel.rankclassify.ui.RankActivity
import com.cyveto.baonovel.utils.decodeResponse
import com.cyveto.baonovel.utils.enterActivity
import com.cyveto.baonovel.utils.setGridRecyclerView
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.cyveto.baonovel.utils.setVisible
import com.cyveto.baonovel.utils.PostUtil
import com.cyveto.baonovel.utils.loadCallback.ErrorCallback
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.kingja.loadsir.callback.SuccessCallback
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * pid is the channel id this page shows. Every getChannelList call (first load, pull-to-refresh,
 * reload) sends it unchanged. It is kept in the arguments too, because the system recreates the
 * fragment through the no-argument constructor and hands the saved arguments back.
 */
class LibraryBookFragment(var pid: String = ""): BaseFragment(), ILibraryView{

    /**
     * Runs before the property initializers below, because Kotlin runs init blocks and
     * initializers in the order they are written.
     */
    init {
        arguments = Bundle().apply { putString("PID", pid) }
    }

    /**
     * The model is given this fragment as its view, so every result it produces comes back through
     * the three online callbacks below.
     */
    private var mModel = LibraryModel(this)
    private lateinit var mLibraryRankAdapter : LibraryRankAdapter
    private lateinit var mLibraryBookAdapter : LibraryBookTypeAdapter

    override fun clickView(v: View) {

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reads the stored id back, and keeps the current pid if the "PID" key is absent.
        pid = requireArguments().getString("PID", pid)
        // The result arrives in onlineSuccess, which writes into the two adapters set up next.
        mModel.getChannelList(pid)
        mLibraryBookAdapter = LibraryBookTypeAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvLibraryBook).setVerticalLinearRecyclerView(requireContext(),mLibraryBookAdapter)

        mLibraryRankAdapter = LibraryRankAdapter(requireContext())
        // The last argument sets the grid to two columns, so four panels fill two rows.
        requireView().findViewById<RecyclerView>(R.id.rvClassification).setGridRecyclerView(requireContext(),mLibraryRankAdapter,2)

        mLibraryRankAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<ChannelListResponse.PanelDTO>{
            override fun onItemClick(item: ChannelListResponse.PanelDTO, position: Int) {
                // Only "cat", "rank" and "tmp" lead anywhere; any other target ignores the click.
                when(item.target){
                    "cat" -> {
                        requireContext().enterActivity(ClassifyActivity::class.java)
                    }
                    "rank" -> {
                        requireContext().enterActivity(RankActivity::class.java)
                    }
                    "tmp" -> {
                        // The column screen gets the panel's tmp_id as CHAN_ID and its title as
                        // CHAN_NAME.
                        val intent = Intent(requireContext(),ColumnActivity::class.java)
                        intent.putExtra("CHAN_ID",item.tmp_id)
                        intent.putExtra("CHAN_NAME",item.title)
                        startActivity(intent)
                    }
                }
            }

        })

        // A pull repeats the same pid request; the spinner stops in whichever result callback runs
        // next.
        requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener{
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mModel.getChannelList(pid)
                }

            })


    }

    override fun onCreateFragmentView(): Int = R.layout.library_fragment_library_book

    /**
     * Retry from the load-failure page, with the same request as the first load.
     */
    override fun onNetReload(v: View) {
        mModel.getChannelList(pid)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the automatic page turning that onlineSuccess starts with startTurning.
        requireView().findViewById<ConvenientBanner<*>>(R.id.banner).stopTurning()
    }

    /**
     * The refresh is finished and the success state is posted before responseName is checked, so
     * unknown responses also end the loading state.
     */
    override fun onlineSuccess(json: BaseResponse) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        PostUtil.postCallbackDelayed(mBaseLoadService,SuccessCallback::class.java)
        json.let {
            when(it.responseName){
                "getChannelList" -> {
                    val response = it.decodeResponse(ChannelListResponse::class.java) as ChannelListResponse
                    response?.let {
                        // A null or empty banner list hides the banner. Otherwise each page is
                        // built by ImageAdapter from library_recycle_item_banner, and the banner
                        // turns every 3000 ms.
                        if(!it.banner.isNullOrEmpty()){
                            requireView().findViewById<ConvenientBanner<ChannelListResponse.BannerDTO>>(R.id.banner).setVisible(true)
                            requireView().findViewById<ConvenientBanner<ChannelListResponse.BannerDTO>>(R.id.banner)
                                .setPages(object : CBViewHolderCreator<ImageAdapter> {
                                    override fun createHolder(itemView: View): ImageAdapter {
                                        return ImageAdapter(itemView)
                                    }

                                    override fun getLayoutId(): Int {
                                        return R.layout.library_recycle_item_banner
                                    }

                                },it.banner)
                            requireView().findViewById<ConvenientBanner<ChannelListResponse.BannerDTO>>(R.id.banner).startTurning(3000L)
                        }else {
                            requireView().findViewById<ConvenientBanner<ChannelListResponse.BannerDTO>>(R.id.banner).setVisible(false)
                        }

                        // A null or empty chan leaves the earlier sections on screen. For example,
                        // a refresh that returns no sections keeps the old rows instead of
                        // clearing them.
                        if(!it.chan.isNullOrEmpty()){
                            mLibraryBookAdapter.dataList.clear()
                            mLibraryBookAdapter.dataList.addAll(it.chan!!)
                            mLibraryBookAdapter.notifyDataSetChanged()
                        }

                        // The same rule applies to panel: an empty result keeps the earlier grid,
                        // and a non-empty one is passed to setData as a mutable copy.
                        if(!it.panel.isNullOrEmpty()){
                            mLibraryRankAdapter.setData(it.panel?.toMutableList())
                        }
                    }
                }
                else -> {}
            }
        }

    }

    /**
     * The server answered with an error response; the page switches to the error state, which
     * offers onNetReload.
     */
    override fun onlineError(json: BaseResponse) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        PostUtil.postCallbackDelayed(mBaseLoadService,ErrorCallback::class.java)
    }

    /**
     * The request itself threw; this is handled the same way as onlineError.
     */
    override fun onlineFailure(e: Throwable) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        PostUtil.postCallbackDelayed(mBaseLoadService,ErrorCallback::class.java)
    }

}
