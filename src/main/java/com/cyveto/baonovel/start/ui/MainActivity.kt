/*
 * Runs the main tabbed screen: a tab layout and a pager that keep each other in step, a model
 * started on create, and EventBus handlers that change pages or pass ad events to the model. Model
 * results arrive in the online callbacks and are told apart by responseName, which leads to a
 * verify popup, a book recommendation popup or an update dialog. Network failures move
 * BASE_FILE_URL through the stored hosts and fetch the configuration again. The next successful
 * configuration then posts HostResetEvent and saves the host that worked.
 */
package com.cyveto.baonovel.start.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.bookcase.event.AddBookEvent
import com.cyveto.baonovel.library.api.bean.BookDetailsResponse
import com.cyveto.baonovel.mine.widget.UserRecommendPopupWindow
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.start.adapter.MyPagerAdapter
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.start.api.bean.NovelConfigurationResponse
import com.cyveto.baonovel.start.api.bean.VerifyResponse
import com.cyveto.baonovel.start.event.CalculateShowAdEvent
import com.cyveto.baonovel.start.event.HostResetEvent
import com.cyveto.baonovel.start.event.IsShowAdEvent
import com.cyveto.baonovel.start.model.MainModel
import com.cyveto.baonovel.start.model.view.IMainView
import com.cyveto.baonovel.start.widget.VerifyPopupWindow
import com.cyveto.baonovel.utils.Des3Util
import com.cyveto.baonovel.utils.LogTool
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.ToastUtil
import com.cyveto.baonovel.utils.decodeResponse
import com.cyveto.baonovel.utils.eventBusRegister
import com.cyveto.baonovel.utils.eventBusUnRegister
import com.cyveto.baonovel.utils.getAppVersionName
import com.cyveto.baonovel.utils.getSingInfo
import com.cyveto.baonovel.utils.retrofit.BASE_FILE_URL
import com.cyveto.baonovel.utils.update.UpdatePopupWindow
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson

import java.net.UnknownHostException

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.HttpException

class MainActivity : BaseActivity(), OnTabSelectListener, ViewPager.OnPageChangeListener, IMainView {
    /**
     * Built with this activity, which handles results in onlineSuccess, onlineError and
     * onlineFailure.
     */
    private val mModel = MainModel(this)
    private var clickTime: Long = 0 // 记录第一次点击时间
    private var mUserRecommendPopupWindow: UserRecommendPopupWindow? = null
    /**
     * Index of the next host to try in the list that onlineFailure builds. Nothing here resets it,
     * so retries stop once it passes the end of the list.
     */
    private var mHostIndex = 0
    /**
     * Set when a host failure changed BASE_FILE_URL, so the next successful configuration fetch
     * knows to announce and save the new host.
     */
    private var isHostFailure = false

    override fun clickView(v: View) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // 注册Bus
        eventBusRegister(this)
        initView()
    }

    private fun initView() {
        val singInfo = getSingInfo(this, packageName)
        mModel.verifyApp(singInfo, Des3Util.encodeCBC(packageName))
        mModel.initAdWatch()
        mModel.getNovelConfiguration()
        mModel.loadInterstitialAd(this)
        commonTabLayout.setTabData(mModel.getTabEntities())
        commonTabLayout.setOnTabSelectListener(this)

        // Keeps up to two pages on each side of the current one, so switching tabs does not
        // rebuild them.
        viewPager.offscreenPageLimit = 2
        viewPager.setScroll(false)
        viewPager.addOnPageChangeListener(this)
        viewPager.adapter = MyPagerAdapter(supportFragmentManager)
    }

    /**
     * 退出
     */
    private fun exit() {
        // clickTime starts at 0, so the first press always lands here. Example: a press at t shows
        // the toast. A second press before t+2000 ms finishes the activity, while one at t+2500
        // shows the toast again and restarts the window.
        if (System.currentTimeMillis() - clickTime > 2000) {
            ToastUtil.showShort("再按一次后退键退出程序")
            clickTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        mModel.getCopyContent()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes Back, so the default handling cannot close the activity on the
        // first press.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onTabSelect(position: Int) {
        // Tab and pager update each other: a tab click moves the pager here, and onPageSelected
        // moves the tab when the page changes.
        viewPager.currentItem = position
    }

    override fun onTabReselect(position: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        commonTabLayout.currentTab = position
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onlineSuccess(json: BaseResponse) {
        // Each branch casts to the type that goes with its responseName, so the model must pair
        // each name with the matching response class.
        when (json.responseName) {
            "verifyApp" -> {
                val data = (json as VerifyResponse).data
                // Only a verify value of 0 shows the popup; null data or any other value does
                // nothing.
                if (data != null && data.verify == 0) {
                    VerifyPopupWindow().showVerifyWindow(this, data.dec, data.url, viewPager)
                }
            }
            "getBookDetail" -> {
                val data = (json as Des3Bean).data
                // Null or empty data skips everything. Otherwise the payload is decrypted and
                // parsed with Gson into a BookDetailsResponse.
                if (!data.isNullOrEmpty()) {
                    val response = Gson().fromJson(Des3Util.decode(data), BookDetailsResponse::class.java)

                    val bookBean = response.result
                    if (bookBean != null) {
                        // Copies the detail fields one by one onto a BookcaseBean, the type the
                        // recommendation popup takes. Fields not listed keep their defaults.
                        val bookcaseBean = BookcaseBean()
                        bookcaseBean.book_id = bookBean.book_id
                        bookcaseBean.book_name = bookBean.book_name
                        bookcaseBean.author_name = bookBean.author_name
                        bookcaseBean.book_brief = bookBean.book_brief
                        bookcaseBean.book_cover = bookBean.book_cover
                        bookcaseBean.update_time = bookBean.update_time
                        bookcaseBean.chapter_count = bookBean.chapter_count
                        bookcaseBean.chapter_new_name = bookBean.chapter_new_name
                        bookcaseBean.pay_type = bookBean.pay_type
                        bookcaseBean.book_is_action = bookBean.book_is_action
                        showUserRecommendPopupWindow(bookcaseBean)
                        SharedPreferencesTool.putSharedPreferences("PROMOTION_BOOK_ID", bookBean.book_id)
                    }
                }
            }
            "getNovelConfiguration" -> {
                // Runs before decoding, so a host that answered is saved and announced even if the
                // body later fails to parse. Clearing the flag makes this happen once per
                // failover.
                if (isHostFailure) {
                    EventBus.getDefault().post(HostResetEvent())
                    isHostFailure = false
                    SharedPreferencesTool.putSharedPreferences("HOST_BASE", BASE_FILE_URL)
                }
                val response = decodeResponse(json, NovelConfigurationResponse::class.java) as NovelConfigurationResponse
                val versionName = getAppVersionName()

                response.newest_version?.apply {
                    if (!version.isNullOrEmpty() && versionName != null) {
                        // Compared part by part as numbers, so "2.0" is newer than "1.9.1".
                        val newApkVersion = version.split(".").map { it.toInt() }
                        val oldApkVersion = versionName.split(".").map { it.toInt() }
                        // The shorter version is padded with zeros, and the first non-zero
                        // difference decides. Example: new 1.10 against current 1.9.2 gives 0, 1,
                        // -2; the first non-zero value is 1, so the dialog shows. Equal versions
                        // give 0 and show nothing.
                        val diff = (0 until maxOf(newApkVersion.size, oldApkVersion.size))
                            .map { newApkVersion.getOrElse(it) { 0 } - oldApkVersion.getOrElse(it) { 0 } }
                        if ((diff.firstOrNull { it != 0 } ?: 0) > 0) {
                            // Only the string "1" makes the update forced; any other value,
                            // including null, leaves it optional.
                            val forceBoolean = is_force == "1"// 是否强制更新
                            val updatePopupWindow = UpdatePopupWindow()
                            // The callback receives an APK url from the dialog and starts the
                            // download through the same popup instance.
                            updatePopupWindow.showUpDateDialog(forceBoolean, this@MainActivity, msg, url, viewPager, {
                                apkUrl ->
                                updatePopupWindow.downloadNewApk(apkUrl,this@MainActivity)
                            })
                        }
                    }
                }
            }
        }
    }

    private fun showUserRecommendPopupWindow(bookcaseBean: BookcaseBean) {
        // One popup is created on first use and reused for later recommendations.
        if (mUserRecommendPopupWindow == null) {
            mUserRecommendPopupWindow = UserRecommendPopupWindow()
        }
        mUserRecommendPopupWindow?.showUserRecommendDialog(this, commonTabLayout, bookcaseBean, "0")
    }

    override fun onlineError(json: BaseResponse) {
    }

    override fun onlineFailure(e: Throwable) {
        // Only unknown-host and HTTP errors switch hosts; any other Throwable is ignored.
        if (e is UnknownHostException || e is HttpException) {
            isHostFailure = true
            val hostStatic = SharedPreferencesTool.getSharedPreferencesString("HOST_STATIC")
            val hostStaticA = SharedPreferencesTool.getSharedPreferencesString("HOST_STATIC_A")
            val hostStaticB = SharedPreferencesTool.getSharedPreferencesString("HOST_STATIC_B")
            val host1 = SharedPreferencesTool.getSharedPreferencesString("HOST_BACKUP1")
            val host2 = SharedPreferencesTool.getSharedPreferencesString("HOST_BACKUP2")
            // The candidates are the stored hosts in a fixed order, skipping missing or empty
            // ones, with a built-in fallback always last. Example: with only HOST_STATIC and
            // HOST_BACKUP1 saved, the list has three entries. Failures use indexes 0, 1 and 2, and
            // a fourth failure stops retrying.
            val hostList = arrayListOf<String>()
            if (!hostStatic.isNullOrEmpty()) {
                hostList.add(hostStatic)
            }
            if (!hostStaticA.isNullOrEmpty()) {
                hostList.add(hostStaticA)
            }
            if (!hostStaticB.isNullOrEmpty()) {
                hostList.add(hostStaticB)
            }
            if (!host1.isNullOrEmpty()) {
                hostList.add(host1)
            }
            if (!host2.isNullOrEmpty()) {
                hostList.add(host2)
            }
            hostList.add("https://files.example/")

            if (hostList.isNotEmpty() && mHostIndex < hostList.size) {
                // The shared BASE_FILE_URL is changed before the refetch, so the new configuration
                // request goes to this host.
                BASE_FILE_URL = hostList[mHostIndex]
                LogTool.logD("hostList", BASE_FILE_URL)
                mHostIndex += 1
                mModel.getNovelConfiguration() // 用下一个域名重新获取配置
            }

        }
    }

    override fun onDestroy() {
        // Pairs with eventBusRegister in onCreate.
        super.onDestroy()
        // 解除订阅
        eventBusUnRegister(this)
    }

    /**
     * All three handlers run on the main thread. Adding a book switches to page 1, and the two ad
     * events are passed to the model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddBookEvent(addBookEvent: AddBookEvent) {
        viewPager.setCurrentItem(1)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCalculateShowAdEvent(event: CalculateShowAdEvent) {
        mModel.calculateShowAdTime()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIsShowAdEvent(event: IsShowAdEvent) {
        mModel.isShowSplashAd(this)
    }

}
