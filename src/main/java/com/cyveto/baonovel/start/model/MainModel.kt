/*
 * Drives the main screen's startup work and reports network results to an IMainView. At startup it
 * logs in as a guest, restores ad rotation lists and watch records from the Room database, and
 * fetches remote configuration. For ads, calculateShowAdTime and isShowSplashAd work as a pair:
 * the first starts a timer, and the second shows a splash ad and loads an interstitial only if
 * that timer has already finished. Both ad kinds take turns through their lists using an index
 * saved in SharedPreferences. getCopyContent reads a base-36 code after "zy:" from the clipboard,
 * converts it to a book ID, requests that book's details, and clears the clipboard when the
 * request succeeds.
 */
package com.cyveto.baonovel.start.model

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log

import com.cyveto.baonovel.R
import com.cyveto.baonovel.ad.ui.GrmoreSplashActivity
import com.cyveto.baonovel.ad.ui.PangleSplashActivity
import com.cyveto.baonovel.ad.ui.YouSplashActivity
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.room.AdConfigurationBean
import com.cyveto.baonovel.room.AdConfigurationDao
import com.cyveto.baonovel.room.AdWatchBean
import com.cyveto.baonovel.room.AdWatchDao
import com.cyveto.baonovel.room.BookDatabase
import com.cyveto.baonovel.start.api.bean.LoginRequest
import com.cyveto.baonovel.start.api.bean.LoginResponse
import com.cyveto.baonovel.start.api.bean.VerifyRequest
import com.cyveto.baonovel.start.bean.TabEntity
import com.cyveto.baonovel.start.event.LoginEvent
import com.cyveto.baonovel.start.model.view.IMainView
import com.cyveto.baonovel.utils.MD5Utils
import com.cyveto.baonovel.utils.ReadTimeUtil
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.ToastAdUtil
import com.cyveto.baonovel.utils.LogTool
import com.cyveto.baonovel.utils.getAndroidID
import com.cyveto.baonovel.utils.getAppVersionName
import com.cyveto.baonovel.utils.getChannelName
import com.cyveto.baonovel.utils.getUUID
import com.cyveto.baonovel.utils.isAdBeyondNum
import com.cyveto.baonovel.utils.isScopeTime
import com.cyveto.baonovel.utils.ad.DownloadConfirmHelper
import com.cyveto.baonovel.utils.ad.TTAdManagerHolder
import com.cyveto.baonovel.utils.retrofit.APP_VERSION_NAME
import com.cyveto.baonovel.utils.retrofit.BASE_FILE_URL
import com.cyveto.baonovel.utils.retrofit.BASE_NOVEL_URL
import com.cyveto.baonovel.utils.retrofit.CHANNEL
import com.cyveto.baonovel.utils.retrofit.CURRENT_TIME
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.flyco.tablayout.listener.CustomTabEntity
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.constants.LoadAdParams
import com.qq.e.comm.util.AdError

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlin.math.pow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * Every ad loader casts the Context it is given to Activity, so loadInterstitialAd and
 * isShowSplashAd must be given an Activity context.
 */
class MainModel(var iMainView: IMainView) {
    /**
     * getTabEntities pairs these entries with the two icon arrays by index, so all three arrays
     * must stay the same length and in the same order.
     */
    private var mTitles = arrayOf("书架", "书库", "我的")
    private var mIconUnSelectIds = intArrayOf(
        R.mipmap.home_icon_bookcase_default,
        R.mipmap.home_icon_library_default,
        R.mipmap.home_icon_mine_default
    )
    private var mIconSelectIds = intArrayOf(
        R.mipmap.home_icon_bookcase_selected,
        R.mipmap.home_icon_library_selected,
        R.mipmap.home_icon_mine_selected
    )
    /**
     * A new list replaces this one on each getTabEntities call, so a list returned earlier is not
     * updated later.
     */
    private lateinit var mTabEntities: ArrayList<CustomTabEntity>

    private lateinit var mTTAdNative: TTAdNative
    private lateinit var mGMInterstitialFullAd: GMInterstitialFullAd
    private lateinit var iad: UnifiedInterstitialAD
    /**
     * This also marks whether the interstitial list has been loaded. It stays null until the first
     * loadInterstitialAd call that passes isShowAd, so the database is read for interstitials only
     * once for each instance.
     */
    private var mAdConfigurationDao: AdConfigurationDao? = null

    /**
     * Filled only by initAdWatch, with "splash" entries for which isScopeTime is true. An entry is
     * removed when isAdBeyondNum reports it, and for the rest of this instance's life it is not
     * added back.
     */
    private var mAdSplashList: MutableList<AdConfigurationBean> = ArrayList()
    private val mAdInterstitialList: MutableList<AdConfigurationBean> = ArrayList()
    /**
     * Loaded once in initAdWatch and passed with mAdWatchDao to every isAdBeyondNum call. It stays
     * null if the database was unavailable or initAdWatch has not run yet.
     */
    private var mAdWatchList: MutableList<AdWatchBean>? = null
    private var mAdWatchDao: AdWatchDao? = null
    /**
     * Number of seconds calculateShowAdTime waits before it allows a splash ad. The default is 10,
     * and initAdWatch replaces it with the stored "AD_SWITCH_INTERVAL" value when that value is
     * present.
     */
    private var mAdSwitchInterval = 10
    /**
     * The running or finished timer from calculateShowAdTime. Once it has been set it is never
     * cleared, so later isShowSplashAd calls cancel it again, which has no effect on a finished
     * job.
     */
    private var mJob: Job? = null
    /**
     * Set by the timer when it finishes, and reset to false by every isShowSplashAd call whatever
     * the outcome.
     */
    private var isShowOpenAd = false
    /**
     * True only when login() had to create and store a new UUID. That case is the only one in
     * which a successful login posts LoginEvent.
     */
    private var isLogin = false
    /**
     * This counter is never reset, so the retries in login(uuid) are shared by every login call
     * this instance makes, not counted separately for each call.
     */
    private var mLoginRetry = 0
    private var TAG = "UnifiedInterstitialADListener"
    /**
     * The 36 digit symbols for bases up to 36. toDecimal gives each symbol the value of its index,
     * from '0' = 0 up to 'Z' = 35. getCopyContent also uses this array to filter clipboard
     * characters.
     */
    private val NUMBER = charArrayOf(
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        'A',
        'B',
        'C',
        'D',
        'E',
        'F',
        'G',
        'H',
        'I',
        'J',
        'K',
        'L',
        'M',
        'N',
        'O',
        'P',
        'Q',
        'R',
        'S',
        'T',
        'U',
        'V',
        'W',
        'X',
        'Y',
        'Z'
    )

    /**
     * Each tab uses the title at index i together with the selected and unselected icons at the
     * same index.
     */
    fun getTabEntities(): ArrayList<CustomTabEntity> {
        mTabEntities = ArrayList()
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnSelectIds[i]))
        }
        return mTabEntities
    }

    /**
     * 登录并初始化广告配置
     */
    fun initAdWatch() {
        // login() only subscribes to an asynchronous request, so the database reads below do not
        // wait for its result.
        login()
        val adSwitchInterval =
            SharedPreferencesTool.getSharedPreferencesString("AD_SWITCH_INTERVAL")
        if (!adSwitchInterval.isNullOrEmpty()) {
            // A stored value that is not an integer makes toInt throw here.
            mAdSwitchInterval = adSwitchInterval.toInt()
        }
        mAdWatchDao = BookDatabase.getBookDatabase()?.adWatchDao()
        val adWatch = mAdWatchDao?.getAllAdWatch()
        mAdWatchList = adWatch?.toMutableList()
        val configurationList = BookDatabase.getBookDatabase()?.adConfigurationDao()
            ?.getAllAdConfiguration()
        if (!configurationList.isNullOrEmpty()) {
            for (configuration in configurationList) {
                // Only "splash" entries are kept here. Interstitial entries are loaded later, the
                // first time loadInterstitialAd needs them.
                if (configuration.position == "splash") {
                    if (configuration.isScopeTime()) {
                        mAdSplashList.add(configuration)
                    }
                }
            }
        }
    }

    /**
     * 获取小说初始配置
     */
    fun getNovelConfiguration() {
        val fileUrl = BASE_FILE_URL + "zyxs/v2/conf/init-bigelansejdxs-" + APP_VERSION_NAME +
                "-" + CHANNEL + ".json?time=" + CURRENT_TIME
        // The request URL includes the app version, the channel and CURRENT_TIME. A code of 0 goes
        // to onlineSuccess, any other code goes to onlineError, and a transport error goes to
        // onlineFailure.
        RetrofitApi.START_API.getNovelConfiguration(fileUrl).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(json: BaseResponse) {
                    // The view receives the results of several requests through the same
                    // callbacks, and it uses responseName to tell which request each result came
                    // from.
                    json.responseName = "getNovelConfiguration"
                    if (json.code == 0) {
                        iMainView.onlineSuccess(json)
                    } else {
                        iMainView.onlineError(json)
                    }
                }

                override fun onError(e: Throwable) {
                    iMainView.onlineFailure(e)
                }
            })

    }

    /**
     * 加载插屏广告
     */
    fun loadInterstitialAd(context: Context) {
        // The "INTERSTITIAL_" keys are passed in, so interstitials are restricted separately from
        // the "SPLASH_" keys used by showSplashAdJudge.
        val canShowAd = isShowAd(
            SharedPreferencesTool.getSharedPreferencesLong("INTERSTITIAL_USER_TIME", 0L),
            SharedPreferencesTool.getSharedPreferencesInt("INTERSTITIAL_FREE_READ_TIME", 0)
        )
        if (canShowAd) {
            // Entries are added only the first time. A call after the list has become empty does
            // not reload it from the database, so no more interstitials load during this
            // instance's life.
            if (mAdConfigurationDao == null) {
                mAdConfigurationDao = BookDatabase.getBookDatabase()?.adConfigurationDao()
                val configurationList = mAdConfigurationDao?.getAllAdConfiguration()
                if (!configurationList.isNullOrEmpty()) {
                    for (configuration in configurationList) {
                        if (configuration.position == "interstitial") {
                            if (configuration.isScopeTime()) {
                                mAdInterstitialList.add(configuration)
                            }
                        }
                    }
                }
            }
            if (mAdInterstitialList.isNotEmpty()) {
                // A saved rotation index. Example: with 3 entries and a stored value of 1, the
                // second entry is used and 2 is stored afterwards.
                var position = SharedPreferencesTool.getSharedPreferencesInt(
                    "INTERSTITIAL_POSITION", 0
                )
                var configuration: AdConfigurationBean? = null
                try {
                    configuration = mAdInterstitialList[position]
                } catch (e: Exception) {
                    configuration = mAdInterstitialList[0]
                    e.printStackTrace()
                    position = 0
                }
                configuration?.apply {
                    val adFrom = adver_code
                    val adKey = ad_key
                    // adFrom holds one value, so at most one of these three branches runs. Any
                    // other code loads nothing, but the index below still moves forward.
                    if (adFrom == "youlianghui") {
                        // this.position is the bean's placement field. The local Int called
                        // position stays hidden inside this block because of the explicit this.
                        val adBeyond = adKey.isAdBeyondNum(this.position, mAdWatchList, mAdWatchDao)
                        if (adBeyond) {
                            // The entry that went over its limit is dropped from memory, and the
                            // recursive call picks again from the shorter list. The recursion
                            // stops when an entry passes the check or when the list is empty.
                            mAdInterstitialList.remove(this)
                            loadInterstitialAd(context)
                        } else {
                            loadYouInterstitialAd(context, adKey)
                        }
                    }
                    if (adFrom == "chuanshanjia") {
                        val adBeyond = adKey.isAdBeyondNum(this.position, mAdWatchList, mAdWatchDao)
                        if (adBeyond) {
                            mAdInterstitialList.remove(this)
                            loadInterstitialAd(context)
                        } else {
                            loadPangleInterstitialAd(context, adKey)
                        }
                    }
                    if (adFrom == "gromore") {
                        val adBeyond = adKey.isAdBeyondNum(this.position, mAdWatchList, mAdWatchDao)
                        if (adBeyond) {
                            mAdInterstitialList.remove(this)
                            loadInterstitialAd(context)
                        } else {
                            loadGromoreInterstitialAd(context, adKey)
                        }
                    }
                }
                // Stored after any recursive call has returned, so this outer call's position + 1
                // overwrites whatever value the recursive call stored.
                SharedPreferencesTool.putSharedPreferences("INTERSTITIAL_POSITION", position + 1)
            }
        }
    }

    /**
     * 显示开屏广告
     */
    private fun showSplashAd(mContext: Context) {
        // Uses the same rotation as loadInterstitialAd, but with the "SPLASH_POSITION" key and a
        // wrap to entry 0 when the index is out of range.
        if (mAdSplashList.isNotEmpty()) {
            var position = SharedPreferencesTool.getSharedPreferencesInt(
                "SPLASH_POSITION", 0
            )
            var configuration: AdConfigurationBean? = null
            try {
                configuration = mAdSplashList[position]
            } catch (e: Exception) {
                configuration = mAdSplashList[0]
                e.printStackTrace()
                position = 0
            }
            configuration?.apply {
                val adFrom = adver_code
                val adKey = ad_key
                // Each branch starts a different splash Activity, and each Activity receives the
                // ad key under its own extra name. An unknown code starts nothing but still moves
                // the index forward.
                when (adFrom) {
                    "youlianghui" -> {
                        val adBeyond = adKey.isAdBeyondNum(this.position, mAdWatchList, mAdWatchDao)
                        if (adBeyond) {
                            mAdSplashList.remove(this)
                            showSplashAd(mContext)
                        } else {
                            val intent = Intent(mContext, YouSplashActivity::class.java)
                            intent.putExtra("pos_id", adKey)
                            intent.putExtra("need_logo", true)
                            intent.putExtra("need_start_demo_list", true)
                            intent.putExtra("custom_skip_btn", true)
                            intent.putExtra("support_zoom_out", false)
                            mContext.startActivity(intent)
                        }
                    }
                    "chuanshanjia" -> {
                        val adBeyond = adKey.isAdBeyondNum(this.position, mAdWatchList, mAdWatchDao)
                        if (adBeyond) {
                            mAdSplashList.remove(this)
                            showSplashAd(mContext)
                        } else {
                            val intent = Intent(mContext, PangleSplashActivity::class.java)
                            intent.putExtra("splash_rit", adKey)
                            intent.putExtra("is_express", false)
                            intent.putExtra("is_half_size", false)
                            mContext.startActivity(intent)
                        }
                    }
                    "gromore" -> {
                        val adBeyond = adKey.isAdBeyondNum(this.position, mAdWatchList, mAdWatchDao)
                        if (adBeyond) {
                            mAdSplashList.remove(this)
                            showSplashAd(mContext)
                        } else {
                            val intent = Intent(mContext, GrmoreSplashActivity::class.java)
                            intent.putExtra("AD_KEY", adKey)
                            // rit is a field of the configuration bean, and only the "gromore"
                            // branch passes it on.
                            intent.putExtra("AD_RIT", rit)
                            mContext.startActivity(intent)
                        }
                    }
                }
                // This runs inside apply, but the unqualified position here is the local Int
                // index, not the bean's field.
                SharedPreferencesTool.putSharedPreferences("SPLASH_POSITION", position + 1)
            }
        }
    }

    /**
     * 判断是否显示开屏广告
     */
    private fun showSplashAdJudge(mContext: Context) {
        val userTime = SharedPreferencesTool.getSharedPreferencesLong(
            "SPLASH_USER_TIME", 0L
        )
        val freeReadTime = SharedPreferencesTool.getSharedPreferencesInt(
            "SPLASH_FREE_READ_TIME", 0
        )
        // Both the non-empty list and isShowAd with the splash keys must allow it. Either one can
        // stop the splash ad on its own.
        if (mAdSplashList.isNotEmpty() && isShowAd(userTime, freeReadTime)) {
            showSplashAd(mContext)
        }
    }

    /**
     * 判断是否显示广告，返回true显示false不显示
     */
    private fun isShowAd(userTime: Long, freeReadTime: Int): Boolean {
        // userTime is an epoch-millisecond moment, and ads are allowed only after it has passed.
        // freeReadTime blocks ads while ReadTimeUtil reports a free-read period for it. The result
        // is true only when both conditions allow it.
        val pastUserTime = userTime == 0L || userTime != 0L && System.currentTimeMillis() > userTime
        // Both stored values default to 0, and a 0 counts as already satisfied. With nothing
        // stored, both checks pass and ads are allowed.
        val pastFreeReadTime = freeReadTime == 0 || freeReadTime != 0 && !ReadTimeUtil.isFreeReadTime(freeReadTime.toLong())
        return pastUserTime && pastFreeReadTime
    }

    /**
     * 优量汇插屏广告
     *
     * @param mContext
     */
    private fun loadYouInterstitialAd(
        mContext: Context?,
        key: String?
    ) {
        if (key.isNullOrEmpty()) {
            return
        }
        // The cast throws if the caller passed a Context that is not an Activity.
        var activity = mContext as Activity
        var iadListener: UnifiedInterstitialADListener =
            object : UnifiedInterstitialADListener {
                // The ad is shown as soon as it is received, without waiting for onRenderSuccess
                // or onVideoCached.
                override fun onADReceive() {
                    Log.d(
                        "UnifiedInterstitialADListener",
                        "onADReceive eCPMLevel = " + iad.getECPMLevel() + ", ECPM: " + iad.getECPM()
                                + ", videoduration=" + iad.getVideoDuration() + ", testExtraInfo:"
                                + iad.getExtraInfo().get("mp") + ", request_id:"
                                + iad.getExtraInfo().get("request_id")
                    )
                    if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
                        iad.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER)
                    }
                    iad.show()
                }

                override fun onVideoCached() {
                    Log.i(TAG, "onVideoCached")
                }

                override fun onNoAD(error: AdError) {
                    val msg = String.format(
                        Locale.getDefault(),
                        "onNoAD, error code: %d, error msg: %s",
                        error.errorCode,
                        error.errorMsg
                    )
                    ToastAdUtil.showLong(msg)
                }

                override fun onADOpened() {
                    Log.i(TAG, "onADOpened")
                }

                override fun onADExposure() {
                    Log.i(TAG, "onADExposure")
                }

                override fun onADClicked() {
                    Log.i(TAG, "onADClicked")
                }

                override fun onADLeftApplication() {
                    Log.i(TAG, "onADLeftApplication")
                }

                override fun onADClosed() {
                    Log.i(TAG, "onADClosed")
                }

                override fun onRenderSuccess() {
                    Log.i(TAG, "onRenderSuccess，建议在此回调后再调用展示方法")
                }

                override fun onRenderFail() {
                    Log.i(TAG, "onRenderFail")
                }
            }
        // The listener above reads this field only when a callback fires, so its callbacks act on
        // whichever instance was assigned last.
        iad =
            UnifiedInterstitialAD(activity, key, iadListener)
        // "custom_key" = "interstitial" is attached to the load request as developer extra data
        // through LoadAdParams.
        val extras: MutableMap<String, String> = HashMap()
        extras.put("custom_key", "interstitial")
        val loadAdParams = LoadAdParams()
        loadAdParams.setDevExtra(extras)
        iad.setLoadAdParams(loadAdParams)
        iad.loadAD()
    }

    /**
     * 穿山甲插屏广告
     * @param mContext
     * @param key
     */
    private fun loadPangleInterstitialAd(
        mContext: Context?,
        key: String?
    ) {
        if (key.isNullOrEmpty()) {
            return
        }
        val adSlot = AdSlot.Builder()
            .setCodeId(key)
            .setExpressViewAcceptedSize(500f, 500f)
            .setSupportDeepLink(true)
            .setOrientation(TTAdConstant.VERTICAL)
            .build()
        // A new ad-native instance is created for each load, from the context that was passed in.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(mContext)
        mTTAdNative.loadFullScreenVideoAd(
            adSlot, object : TTAdNative.FullScreenVideoAdListener {
                override fun onError(code: Int, msg: String) {
                    LogTool.logD("FullScreenVideoAdListener",msg)
                    ToastAdUtil.showLong(msg)
                }

                override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
                }

                override fun onFullScreenVideoCached() {
                }

                // The ad is shown from this overload, which receives the ad object. The
                // no-argument overload and onFullScreenVideoAdLoad do nothing.
                override fun onFullScreenVideoCached(mttFullVideoAd: TTFullScreenVideoAd) {
                    mttFullVideoAd.showFullScreenVideoAd(
                        mContext as Activity,
                        TTAdConstant.RitScenes.GAME_GIFT_BONUS,
                        null
                    )
                }
            }
        )
    }

    /**
     * GroMore插屏广告
     * @param mContext
     * @param key
     */
    private fun loadGromoreInterstitialAd(
        mContext: Context?,
        key: String?
    ) {
        if (key.isNullOrEmpty()) {
            return
        }
        var interstitialActivity = mContext as Activity
        //初始化插全屏全屏视频广告,Activity Context需要传入Activity
        mGMInterstitialFullAd = GMInterstitialFullAd(interstitialActivity, key)
        val extraGDT: MutableMap<String, String> = HashMap()
        extraGDT["gdt"] = "gdt custom data"
        // Every request is built with the same fixed slot settings, and only the ad key changes
        // from one call to the next.
        val builder =
            GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setVolume(0.5f)
                .setUserID("user123") //用户id
                .setCustomData(extraGDT) //自定义数据
                .setRewardName("金币") //奖赏的名称
                .setRewardAmount(3) //奖赏数量
                .setOrientation(TTAdConstant.VERTICAL) //期望视频的播放方向
        val mAdSlot = builder.build()
        mGMInterstitialFullAd.loadAd(mAdSlot, object : GMInterstitialFullAdLoadCallback {
            override fun onInterstitialFullLoadFail(adError: com.bytedance.msdk.api.AdError) {
                Log.e(
                    "GMInterstitialFullAdLoadCallback",
                    "load interaction ad error : " + adError.code + ", " + adError.message
                )
                ToastAdUtil.showLong("load interaction ad error : " + adError.code + ", " + adError.message)
            }

            override fun onInterstitialFullAdLoad() {
                Log.e("GMInterstitialFullAdLoadCallback", "load interaction ad success ! ")
            }

            // The ad is shown only once it is cached. Before that, onInterstitialFullAdLoad only
            // logs.
            override fun onInterstitialFullCached() {
                Log.d("GMInterstitialFullAdLoadCallback", "onFullVideoCached....缓存成功！")
                mGMInterstitialFullAd.showAd(mContext as Activity)
            }
        })
    }

    /**
     * 直链详情
     *
     * @param book_id
     */
    fun getBookDetail(book_id: String) {
        // Integer division gives the folder part of the URL. Example: "25017" / 1000 = 25, so the
        // URL ends in "api/book/detail/25/25017.json". An ID that is not numeric makes toInt
        // throw.
        val bookType = book_id.toInt() / 1000
        val fileUrl =
            BASE_NOVEL_URL + "api/book/detail/" + bookType + "/" + book_id + ".json"
        RetrofitApi.NOVEL_INFO_API.getBookDetail(fileUrl).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(t: BaseResponse) {
                    t.responseName = "getBookDetail"
                    iMainView.onlineSuccess(t)
                    // The clipboard is cleared only after a successful response, whatever the code
                    // is. On an error it is kept, so a later getCopyContent call can read it
                    // again.
                    clearClipboard()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * 读取剪切板直链内容
     */
    fun getCopyContent() { // 获取系统剪贴板
        // The coroutine runs on the main thread and waits about 2 seconds, in two 1-second steps,
        // before it reads the clipboard.
        val clipboard = MyApp.sMyApplication.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard != null) {
            CoroutineScope(Dispatchers.Main).launch {
                var i = 1
                while (i <= 2) {
                    delay(1000L)
                    i++
                }
                val clipData = clipboard.primaryClip
                if (clipData != null && clipData.itemCount > 0) { // 从数据集中获取（粘贴）第一条文本数据
                    val item = clipData.getItemAt(0)
                    if (item != null && item.text != null) { // 获取字符串
                        val content = item.text.toString()
                        // The code runs from just after "zy:" up to the next space or the end,
                        // and stops early at the first character that is not in NUMBER.
                        val start = content.indexOf("zy:")
                        if (start != -1) {
                            val end = content.indexOf(" ", start).let { if (it == -1) content.length else it }
                            val code = content.substring(start + 3, end).takeWhile { it.uppercaseChar() in NUMBER }
                            // If code is empty, toDecimal returns 0, so convert is "0" and nothing
                            // is requested.
                            val convert = toDecimal(code, 36).toString()
                            val length = convert.length
                            // The first 10 decimal digits are dropped and the rest is the book ID.
                            // Example: "12345678901234" gives "1234". A Long has at most 19
                            // digits, so the ID has at most 9 digits and fits the toInt in
                            // getBookDetail.
                            if (length > 10) {
                                val bookID = convert.substring(10, length)
                                getBookDetail(bookID)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 清空系统剪贴板
     */
    fun clearClipboard() {
        val clipboard =
            MyApp.sMyApplication.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard != null) {
            try {
                val clipData = clipboard.primaryClip
                // The !! throws when there is no clip, and the catch block discards that
                // exception. In that case clipboard.text is not set to null either.
                clipboard.setPrimaryClip(clipData!!)
                clipboard.text = null
            } catch (e: Exception) {
                e.message
            }
        }
    }

    /**
     * Returns the field itself, not a copy, so any change made through the returned array also
     * changes the table that toDecimal reads.
     */
    fun getNUMBER(): CharArray {
        return NUMBER
    }

    /**
     * 几进制转十进制
     */
    fun toDecimal(value: String, numberBase: Int): Long {
        // Leading zeros are removed and the text is uppercased. Example: "001z" becomes "1Z".
        val serialNumber =
            value.replace("^(0+)".toRegex(), "").uppercase()
        val base: MutableMap<Char, Int> = HashMap(NUMBER.size)
        for (i in NUMBER.indices) {
            base[NUMBER[i]] = i
        }
        var dec = 0L
        var i = 0
        for (c in serialNumber.toCharArray()) {
            // Each digit is multiplied by numberBase raised to the power of its place counted from
            // the right. Example: "1Z" in base 36 gives 1*36 + 35*1 = 71. A character that is not
            // in NUMBER makes base[c]!! throw.
            dec += (base[c]!! * numberBase.toDouble().pow((serialNumber.length - i - 1).toDouble())).toLong()
            i++
        }
        return dec
    }

    /**
     * 计时，到达间隔秒数后允许显示开屏广告
     */
    fun calculateShowAdTime() {
        // Each call replaces mJob without cancelling the job it held before. Once the timer
        // finishes it only sets isShowOpenAd, and it shows nothing itself.
        mJob = CoroutineScope(Dispatchers.Main).launch {
            if (1 <= mAdSwitchInterval) {
                var i = 1
                while (i <= mAdSwitchInterval) {
                    delay(1000L)
                    i++
                }
            }
            isShowOpenAd = true
        }
    }

    /**
     * 判断是否应该显示开屏广告
     */
    fun isShowSplashAd(mContext: Context) {
        // Nothing happens unless calculateShowAdTime has run. Ads follow only if the full interval
        // passed before this call. Cancelling stops a timer that is still running, so a call that
        // comes too early permanently loses the chance to show ads for that timer run.
        if (mJob != null) {
            mJob!!.cancel()
            if (isShowOpenAd) {
                showSplashAdJudge(mContext)
                loadInterstitialAd(mContext)
            }
        }
        isShowOpenAd = false
    }

    /*****************************************登录方法**************************************************/
    private fun login() {
        val uuid = SharedPreferencesTool.getSharedPreferencesString(
            "USER_UUID"
        )
        var newUUID: String? = null
        // The first run creates a random UUID, stores its 32-character MD5, and marks this run as
        // a new login. Later runs reuse the stored value.
        if (uuid.isNullOrEmpty()) {
            isLogin = true
            val randomUUID: String = getUUID()
            newUUID = MD5Utils.strToMd5By32(randomUUID)
            SharedPreferencesTool.putSharedPreferences(
                "USER_UUID",
                newUUID
            )
        } else {
            isLogin = false
            newUUID = uuid
        }
        login(newUUID)
    }

    /**
     * 登录
     *
     * @param uuid
     */
    private fun login(uuid: String?) {
        val loginRequest = LoginRequest()
        val android_id = getAndroidID()
        // A non-empty Android ID, after MD5, takes precedence as guest_id. The UUID is used only
        // when no Android ID is available.
        if (!android_id.isNullOrEmpty()) {
            loginRequest.guest_id = MD5Utils.strToMd5By32(android_id)
        } else {
            loginRequest.guest_id = uuid
        }
        loginRequest.login_type = "5"
        RetrofitApi.START_API.login(loginRequest).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {}
                // Only code 0 is treated as a successful login, and the user fields are stored
                // only when data is present.
                override fun onSuccess(json: BaseResponse) {
                    if (json.code == 0) {
                        val loginResponse = json as LoginResponse
                        val data = loginResponse.data
                        if (data != null) {
                            SharedPreferencesTool.putSharedPreferences(
                                "USER_TOKEN",
                                data.token
                            )
                            SharedPreferencesTool.putSharedPreferences(
                                "USER_COVER",
                                data.cover
                            )
                            SharedPreferencesTool.putSharedPreferences(
                                "USER_PHONE",
                                data.phone
                            )
                            SharedPreferencesTool.putSharedPreferences(
                                "USER_CREATE_TIME",
                                data.create_time
                            )
                            SharedPreferencesTool.putSharedPreferences(
                                "USER_ID",
                                data.user_id.toString()
                            )
                            SharedPreferencesTool.putSharedPreferences(
                                "USER_NICK_NAME",
                                data.nick_name
                            )
                            SharedPreferencesTool.putSharedPreferences(
                                "USER_BOOK_GOLD",
                                data.book_balance
                            )
                            // The time of this successful login in epoch milliseconds, stored even
                            // if other stored fields are unchanged.
                            SharedPreferencesTool.putSharedPreferences("USER_LOGIN_TIME", System.currentTimeMillis())
                        }
                        // LoginEvent is posted even when data was null, as long as the code was 0
                        // and this run created the UUID.
                        if (isLogin) {
                            EventBus.getDefault().post(LoginEvent())
                        }
                    } else if (mLoginRetry++ < 3) {
                        // A non-zero code retries immediately with the same uuid, at most three
                        // times. A transport error in onError does not retry.
                        login(uuid)
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * 审核接口
     *
     * @param sign
     * @param packageName
     */
    fun verifyApp(sign: String, packageName: String) {
        // The request carries a fixed appid plus the channel, version, signature and package name.
        // Results reach the view tagged with responseName "verifyApp".
        val verifyRequest = VerifyRequest()
        verifyRequest.appid = "bigelansejdxs"
        verifyRequest.channel = getChannelName()
        verifyRequest.version = getAppVersionName()
        verifyRequest.sign = sign
        verifyRequest.packagename = packageName
        RetrofitApi.START_API.verifyApp(verifyRequest).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {}
                override fun onSuccess(t: BaseResponse) {
                    t.responseName = "verifyApp"
                    if (t.code == 0) {
                        iMainView.onlineSuccess(t)
                    } else {
                        iMainView.onlineError(t)
                    }
                }

                // A transport error is only printed, and the view receives no callback for it.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }


}
