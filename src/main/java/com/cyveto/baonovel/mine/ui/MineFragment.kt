/*
 * Builds the profile screen: a grid of function entries, the avatar, name and ID header, and the
 * pull-to-refresh, reload and login-event triggers that all call MineModel.getInfo(). Replies come
 * back through the IMineView callbacks, where onlineSuccess switches on responseName. A "getInfo"
 * reply fills the header, may ask the model for a promoted book's details, and stores a set of
 * ad-related user times in SharedPreferences. A "getBookDetail" reply is decoded, copied into a
 * BookcaseBean and passed to the model's recommend popup. mChapterId carries the promotion's
 * chapter from the first reply to the second, and errors or failures switch the load service to
 * ErrorCallback.
 */
package com.cyveto.baonovel.mine.ui

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseFragment
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.library.api.bean.BookDetailsResponse
import com.cyveto.baonovel.mine.adapter.FunctionAdapter
import com.cyveto.baonovel.mine.api.bean.UserInfoResponse
import com.cyveto.baonovel.mine.bean.FunctionBean
import com.cyveto.baonovel.mine.model.IMineView
import com.cyveto.baonovel.mine.model.MineModel
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.start.event.LoginEvent
import com.cyveto.baonovel.start.ui.WebViewActivity
import com.cyveto.baonovel.utils.Des3Util
import com.cyveto.baonovel.utils.GlideUtil
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.enterActivity
import com.cyveto.baonovel.utils.eventBusRegister
import com.cyveto.baonovel.utils.eventBusUnRegister
import com.cyveto.baonovel.utils.loadCallback.ErrorCallback
import com.cyveto.baonovel.utils.postCallbackDelayed
import com.cyveto.baonovel.utils.postSuccessDelayed
import com.cyveto.baonovel.utils.setGridRecyclerView
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.mine_fragment_mine.*

import java.text.SimpleDateFormat

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的首页
 */
class MineFragment : BaseFragment(), IMineView {

    companion object {
        /**
         * One instance held in the companion, so any code reading sMineFragment gets this same
         * object.
         */
        var sMineFragment = MineFragment()
    }

    /**
     * The model is given this fragment as its IMineView, so its requests report back to
     * onlineSuccess, onlineError and onlineFailure below.
     */
    var mModel = MineModel(this)

    /**
     * Set from the promotion in a getInfo reply and read when the getBookDetail reply arrives; it
     * stays "" until a promotion whose book_id is not "0" is seen.
     */
    private var mChapterId: String? = ""

    override fun onCreateFragmentView(): Int {
        return R.layout.mine_fragment_mine
    }

    /**
     * Builds the grid, wires the listeners, sends the first getInfo request and registers for
     * EventBus; the unregister in onDestroyView is its counterpart.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Success is posted at once, so the screen shows before the first getInfo reply arrives.
        mBaseLoadService.postSuccessDelayed()
        // Entries are added in display order; the share entry is the only one that depends on a
        // stored setting.
        val dats = ArrayList<FunctionBean>()
        //添加阅读偏好
        dats.add(
            FunctionBean(
                R.mipmap.mine_icon_preference,
                R.color.color_blue_40a1fc,
                "阅读偏好"
            )
        )
        //添加书籍缓存
        dats.add(
            FunctionBean(
                R.mipmap.mine_icon_cache,
                R.color.color_blue_40a1fc,
                "书籍缓存"
            )
        )
        //添加阅读历史
        dats.add(
            FunctionBean(
                R.mipmap.mine_icon_history,
                R.color.color_blue_40a1fc,
                "阅读历史"
            )
        )
        //添加分享功能
        if (SharedPreferencesTool.getSharedPreferencesString("MY_SHARE_URL") != "off") {
            // The share entry is left out only when MY_SHARE_URL holds exactly "off"; any other
            // value keeps it.
            dats.add(
                FunctionBean(
                    R.mipmap.mine_icon_share,
                    R.color.color_blue_40a1fc,
                    "分享"
                )
            )
        }
        //添加意见反馈
        dats.add(
            FunctionBean(
                R.mipmap.mine_icon_freeback,
                R.color.color_blue_40a1fc,
                "意见反馈"
            )
        )

        val functionAdapter = FunctionAdapter(requireContext())
        rvFunction.setGridRecyclerView(
            requireContext(),
            functionAdapter,
            3
        )
        functionAdapter.setData(dats)
        functionAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<FunctionBean> {
            override fun onItemClick(bean: FunctionBean, position: Int) {
                // Clicks are routed by functionName, so each label here must match the one used
                // when the entry was built above; a label with no match makes the click do
                // nothing.
                when (bean.functionName) {
                    "阅读偏好" -> {
                        requireContext().enterActivity(SexSelectionActivity::class.java)
                    }
                    "书籍缓存" -> {
                        requireContext().enterActivity(NovelCacheActivity::class.java)
                    }
                    "阅读历史" -> {
                        requireContext().enterActivity(NovelHistoryActivity::class.java)
                    }
                    "分享" -> {
                        // Share has no screen of its own: it opens WebViewActivity with AGREEMENT
                        // and AGREEMENT_URL extras, the URL read from H5_SHARE_URL.
                        val intent = Intent(requireContext(), WebViewActivity::class.java)
                        intent.putExtra("AGREEMENT", "分享")
                        intent.putExtra("AGREEMENT_URL", SharedPreferencesTool.getSharedPreferencesString("H5_SHARE_URL"))
                        requireContext().startActivity(intent)
                    }
                    "意见反馈" -> {
                        requireContext().enterActivity(FeedbackActivity::class.java)
                    }
                }
            }
        })

        // First profile request; pull-to-refresh, the reload button and a LoginEvent repeat the
        // same call.
        mModel.getInfo()
        ivSetting.setOnClickListener(this)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //刷新
                mModel.getInfo()
            }
        })

        // Registered after the views are set up, so onLoginEvent can only run once the screen
        // exists.
        this.eventBusRegister()
    }

    /**
     * The view is not checked: any click that reaches clickView opens the settings screen.
     */
    override fun clickView(v: View) {
        //点击设置
        requireContext().enterActivity(SettingActivity::class.java)
    }

    /**
     * Reload from the error state retries getInfo.
     */
    override fun onNetReload(v: View) {
        //点击重连
        mModel.getInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in onActivityCreated, so no LoginEvent reaches a fragment whose
        // views are gone.
        this.eventBusUnRegister()
    }

    /**
     * Replies with any other responseName are ignored.
     */
    override fun onlineSuccess(json: BaseResponse) {
        when (json.responseName) {
            "getInfo" -> {
                // The error state is cleared and the refresh spinner stopped before the body is
                // read, so both happen even when data is null.
                mBaseLoadService.postSuccessDelayed()
                refreshLayout.finishRefresh()
                val user = (json as UserInfoResponse).data
                if (user != null) {
                    tvName.text = user.nick_name
                    tvID.text = "ID: ${user.user_id}"

                    // A cover with no "http" anywhere is treated as a path and joined to
                    // HOST_BASE, e.g. "img/a.jpg" becomes HOST_BASE + "/img/a.jpg"; otherwise the
                    // cover string is loaded as it is.
                    if (user.cover.indexOf("http") == -1)
                        GlideUtil.loadImage(SharedPreferencesTool.getSharedPreferencesString("HOST_BASE") + "/${user.cover}", ivAvatar)
                    else
                        GlideUtil.loadImage(user.cover, ivAvatar)

                    val currentPromotion = user.promotion

                    // A book_id of "0" means there is no promotion to follow up.
                    if (currentPromotion != null && currentPromotion.book_id != "0") {
                        mChapterId = currentPromotion.chapter_id
                        val bookId =
                            SharedPreferencesTool.getSharedPreferencesString("PROMOTION_BOOK_ID")

                        // Details are fetched only when the promoted book differs from
                        // PROMOTION_BOOK_ID, which the getBookDetail branch saves after showing
                        // the popup, so the same book prompts once.
                        if (bookId.isNullOrEmpty() || bookId != currentPromotion.book_id) {
                            mModel.getBookDetail(currentPromotion.book_id)
                        }
                    }

                    // 获取当前用户的注册时间戳 转换为当前的时间戳
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    // create_time is read with the pattern yyyy-MM-dd HH:mm in the device's
                    // default time zone, and its epoch milliseconds are the base for every ad time
                    // below.
                    val dateNew = formatter.parse(user.create_time)
                    val timestamp = dateNew.time

                    // 读取各个广告时间字段 做时间设定
                    val splash =
                        SharedPreferencesTool.getSharedPreferencesInt("SPLASH_FREE_TIME", 0)
                    val banner =
                        SharedPreferencesTool.getSharedPreferencesInt("BANNER_FREE_TIME", 0)
                    val reward =
                        SharedPreferencesTool.getSharedPreferencesInt("REWARD_FREE_TIME", 0)
                    val slot =
                        SharedPreferencesTool.getSharedPreferencesInt("SLOT_FREE_TIME", 0)

                    val interstitial = SharedPreferencesTool.getSharedPreferencesInt("INTERSTITIAL_FREE_TIME",0)

                    val rewardReadingAloud =
                        SharedPreferencesTool.getSharedPreferencesInt(
                            "REWARD_READING_ALOUD_FREE_TIME", 0
                        )
                    val rewardAutoScroll = SharedPreferencesTool.getSharedPreferencesInt("REWARD_AUTO_SCROLL_FREE_TIME",0)
                    val rewardCache =
                        SharedPreferencesTool.getSharedPreferencesInt(
                            "REWARD_CACHE_FREE_TIME", 0
                        )
                    val rewardSlot =
                        SharedPreferencesTool.getSharedPreferencesInt("REWARD_SLOT_FREE_TIME", 0)

                    // 配置了免广告时长（秒）则累加到注册时间上，否则直接使用注册时间
                    val calSplash = if (splash != 0) (timestamp + splash * 1000L) else timestamp
                    SharedPreferencesTool.putSharedPreferences("SPLASH_USER_TIME", calSplash)

                    val calBanner = if (banner != 0) (timestamp + banner * 1000L) else timestamp
                    SharedPreferencesTool.putSharedPreferences("BANNER_USER_TIME", calBanner)

                    val calReward = if (reward != 0) (timestamp + reward * 1000L) else timestamp
                    SharedPreferencesTool.putSharedPreferences("REWARD_USER_TIME", calReward)

                    val calSlot = if (slot != 0) (timestamp + slot * 1000L) else timestamp
                    SharedPreferencesTool.putSharedPreferences("SLOT_USER_TIME", calSlot)

                    // 插屏广告注册时间
                    val calInterstitial = if (interstitial != 0) (timestamp + interstitial * 1000L) else timestamp
                    // Same rule as above for the interstitial setting.
                    SharedPreferencesTool.putSharedPreferences("INTERSTITIAL_USER_TIME", calInterstitial)

                    val calRewardReadingAloud =
                        if (rewardReadingAloud != 0) (timestamp + rewardReadingAloud * 1000L) else timestamp
                    SharedPreferencesTool.putSharedPreferences(
                        "REWARD_READING_ALOUD_USER_TIME", calRewardReadingAloud
                    )

                    // 激励视频 自动滑动
                    val calRewardAutoScroll =
                        if (rewardAutoScroll != 0) (timestamp + rewardAutoScroll * 1000L) else timestamp
                    // Same rule for the auto-scroll reward setting.
                    SharedPreferencesTool.putSharedPreferences(
                        "REWARD_AUTO_SCROLL_USER_TIME", calRewardAutoScroll
                    )

                    val calRewardCache =
                        if (rewardCache != 0) (timestamp + rewardCache * 1000L) else timestamp
                    SharedPreferencesTool.putSharedPreferences(
                        "REWARD_CACHE_USER_TIME", calRewardCache
                    )

                    val calRewardSlot =
                        if (rewardSlot != 0) (timestamp + rewardSlot * 1000L) else timestamp
                    // All nine settings follow one pattern, so a new ad type needs its own
                    // FREE_TIME read and USER_TIME write in the same form.
                    SharedPreferencesTool.putSharedPreferences(
                        "REWARD_SLOT_USER_TIME", calRewardSlot
                    )
                }
            }
            "getBookDetail" -> {
                // The detail reply carries its payload as a string in data, which Des3Util decodes
                // before Gson parses it into BookDetailsResponse. Null or empty data skips the
                // popup and leaves PROMOTION_BOOK_ID unchanged, so the next getInfo asks again.
                val baseData = json as Des3Bean
                val data = baseData.data
                if (!data.isNullOrEmpty()) {
                    val decode = Des3Util.decode(data)
                    val bookDetailResponse = Gson().fromJson(
                        decode, BookDetailsResponse::class.java
                    )
                    // A null result also skips the popup and the save.
                    bookDetailResponse.result?.let {
                        // Only the fields listed here are copied; the rest keep BookcaseBean's
                        // defaults.
                        val bookcaseBean = BookcaseBean()
                        bookcaseBean.book_id = it.book_id
                        bookcaseBean.book_name = it.book_name
                        bookcaseBean.author_name = it.author_name
                        bookcaseBean.book_brief = it.book_brief
                        bookcaseBean.book_cover = it.book_cover
                        bookcaseBean.update_time = it.update_time
                        bookcaseBean.chapter_count = it.chapter_count
                        bookcaseBean.chapter_new_name = it.chapter_new_name
                        bookcaseBean.pay_type = it.pay_type
                        bookcaseBean.book_is_action = it.book_is_action

                        // mChapterId from the earlier getInfo reply goes with the book, so the
                        // popup uses the promotion's chapter.
                        mModel.showUserRecommendPopupWindow(
                            bookcaseBean,
                            requireContext(),
                            tvName,
                            mChapterId
                        )

                        // Saved after the popup call, so the check in the getInfo branch stops the
                        // same book being fetched again.
                        SharedPreferencesTool.putSharedPreferences("PROMOTION_BOOK_ID", it.book_id)
                    }
                }
            }
        }
    }

    override fun onlineError(json: BaseResponse) {
        // An error from either request name switches the screen to ErrorCallback.
        mBaseLoadService.postCallbackDelayed(ErrorCallback::class.java)
    }

    /**
     * Network failures take the same path as errors.
     */
    override fun onlineFailure(error: Throwable) {
        mBaseLoadService.postCallbackDelayed(ErrorCallback::class.java)
    }

    /**
     * MAIN delivers the event on the UI thread, so a login refreshes the profile from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        mModel.getInfo()
    }
}
