/*
 * Hosts the library tabs. It asks LibraryModel for the channel set and, on the first non-empty
 * "getOneChannel" result, creates one LibraryBookFragment per channel. It then gives the titles
 * and fragments to a LibraryPageAdapter on the ViewPager and binds the SlidingTabLayout to that
 * pager. Host-reset and login events repeat the request while the view exists, because the
 * fragment registers with EventBus in onActivityCreated and unregisters in onDestroyView. Results
 * arrive through the same ILibraryView callbacks as the channel pages, and those callbacks set the
 * load state to success or error.
 */
package com.cyveto.baonovel.library.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseFragment
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.bookcase.ui.SearchActivity
import com.cyveto.baonovel.library.adapter.LibraryPageAdapter
import com.cyveto.baonovel.library.api.bean.OneChannelResponse
import com.cyveto.baonovel.library.model.ILibraryView
import com.cyveto.baonovel.library.model.LibraryModel
import com.cyveto.baonovel.start.event.HostResetEvent
import com.cyveto.baonovel.start.event.LoginEvent
import com.cyveto.baonovel.utils.decodeResponse
import com.cyveto.baonovel.utils.enterActivity
import com.cyveto.baonovel.utils.eventBusRegister
import com.cyveto.baonovel.utils.eventBusUnRegister
import com.cyveto.baonovel.utils.PostUtil
import com.cyveto.baonovel.utils.loadCallback.ErrorCallback
import com.flyco.tablayout.SlidingTabLayout
import com.kingja.loadsir.callback.SuccessCallback

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LibraryFragment: BaseFragment(), ILibraryView {


    companion object{
        /**
         * Created once, when the companion object is first initialised.
         */
        var sLibraryFragment : LibraryFragment = LibraryFragment()
    }

    /**
     * Holds the titles already given to the adapter; a non-empty list means the tabs have been
     * built.
     */
    private var mTitles : MutableList<String> = mutableListOf()
    private var mModel = LibraryModel(this)

    private lateinit var mLibraryPageAdapter : LibraryPageAdapter
    private var mFragments : MutableList<Fragment> = mutableListOf()


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHostResetEvent(event: HostResetEvent){
        mModel.getOneChannel()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(loginEvent: LoginEvent){
        mModel.getOneChannel()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Registers the two @Subscribe methods above, which EventBus runs on the main thread. It
        // must stay paired with eventBusUnRegister in onDestroyView.
        eventBusRegister(this)
        // Built on childFragmentManager, so the channel pages are nested inside this fragment.
        mLibraryPageAdapter = LibraryPageAdapter(childFragmentManager)
        mModel.getOneChannel()
        // The lists live as long as the fragment instance. Clearing them when the view is rebuilt
        // lets the isEmpty check build the tabs again for the new ViewPager.
        mTitles.clear()
        mFragments.clear()

        requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener(this)
    }

    override fun onCreateFragmentView(): Int = R.layout.library_fragment_library

    /**
     * ivSearch is the only view given this listener, so every click opens search.
     */
    override fun clickView(v: View) {
        requireContext().enterActivity(SearchActivity::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        eventBusUnRegister(this)
    }

    override fun onNetReload(v: View) {
        mModel.getOneChannel()
    }

    override fun onlineSuccess(json: BaseResponse) {
        PostUtil.postCallbackDelayed(mBaseLoadService,SuccessCallback::class.java)
        json.let {
            when(it.responseName){
                "getOneChannel" ->{
                    val response = it.decodeResponse(OneChannelResponse::class.java) as OneChannelResponse
                    response?.let {
                        if(!it.chan.isNullOrEmpty()){
                            // Tabs are only built once; later responses leave them as they are
                            if(mTitles.isEmpty()){
                                it.chan?.forEach {
                                    mTitles.add(it.chan_name)
                                    // The channel's chan_id becomes the pid of that page.
                                    mFragments.add(LibraryBookFragment(it.chan_id))
                                }
                                mLibraryPageAdapter.mTitles.addAll(mTitles)
                                mLibraryPageAdapter.mFragments.addAll(mFragments)
                                // Keeps every page alive while another is shown. For example, 5
                                // channels give a limit of 4. With a single channel the limit is
                                // 0, and ViewPager raises any value below 1 to its default of 1.
                                requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = mFragments.size - 1
                                requireView().findViewById<ViewPager>(R.id.viewPager).adapter = mLibraryPageAdapter
                                requireView().findViewById<SlidingTabLayout>(R.id.tabType).setViewPager(requireView().findViewById<ViewPager>(
                                    R.id.viewPager
                                ))
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Only the load state changes here; tabs that were already built stay as they are.
     */
    override fun onlineError(json: BaseResponse) {
        PostUtil.postCallbackDelayed(mBaseLoadService,ErrorCallback::class.java)
    }

    /**
     * Same handling as onlineError, for a request that threw instead of returning.
     */
    override fun onlineFailure(e: Throwable) {
        PostUtil.postCallbackDelayed(mBaseLoadService,ErrorCallback::class.java)
    }


}
