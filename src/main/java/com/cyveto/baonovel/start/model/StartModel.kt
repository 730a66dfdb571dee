/*
 * Runs the launch screen. initData loads cached ad rows from the Room tables into nine
 * per-position buckets, restores saved hosts and rebuilds the Retrofit clients. It then shows the
 * privacy dialog, or sends the user to MainActivity or to a network's splash activity. After that
 * it fires several Rx requests whose results go to SharedPreferences and the ad tables: ad network
 * ids and ad rows, app configuration and hosts, and agreement links. Many of those results are
 * read by the next initData rather than by the current launch. All state lives in instance fields
 * set by initData, so initData must run first, with a context the code casts to Activity,
 * StartActivity and AppCompatActivity.
 */
package com.cyveto.baonovel.start.model

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.cyveto.baonovel.ad.config.GMAdManagerHolder
import com.cyveto.baonovel.ad.ui.GrmoreSplashActivity
import com.cyveto.baonovel.ad.ui.PangleSplashActivity
import com.cyveto.baonovel.ad.ui.YouSplashActivity
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.reader.ui.ReadActivity
import com.cyveto.baonovel.room.AdConfigurationBean
import com.cyveto.baonovel.room.AdConfigurationDao
import com.cyveto.baonovel.room.AdWatchBean
import com.cyveto.baonovel.room.AdWatchDao
import com.cyveto.baonovel.room.BookDatabase
import com.cyveto.baonovel.start.api.bean.AdResponse
import com.cyveto.baonovel.start.api.bean.NovelConfigurationResponse
import com.cyveto.baonovel.start.api.bean.ProtocolResponse
import com.cyveto.baonovel.start.ui.MainActivity
import com.cyveto.baonovel.start.ui.StartActivity
import com.cyveto.baonovel.start.widget.AppPrivateDialog
import com.cyveto.baonovel.utils.LogTool
import com.cyveto.baonovel.utils.ReadTimeUtil
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.ad.TTAdManagerHolder
import com.cyveto.baonovel.utils.conversionData
import com.cyveto.baonovel.utils.decodeResponse
import com.cyveto.baonovel.utils.enterActivity
import com.cyveto.baonovel.utils.isAdBeyondNum
import com.cyveto.baonovel.utils.isSameDate
import com.cyveto.baonovel.utils.isScopeTime
import com.cyveto.baonovel.utils.retrofit.BASE_FILE_URL
import com.cyveto.baonovel.utils.retrofit.BASE_NOVEL_URL
import com.cyveto.baonovel.utils.retrofit.BASE_URL
import com.cyveto.baonovel.utils.retrofit.APP_VERSION_NAME
import com.cyveto.baonovel.utils.retrofit.CHANNEL
import com.cyveto.baonovel.utils.retrofit.NovelRetrofitHttpClient
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import com.cyveto.baonovel.utils.retrofit.RetrofitOkHttpClient
import com.qq.e.comm.managers.GDTAdSdk

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Holds the state for one launch; a new instance starts with empty buckets, and initData fills
 * them once.
 */
class StartModel {

    private var isUuid = true

    /**
     * Set only by initData. Every other method reads it, so calling any of them first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    private var isAgree: Boolean = false//是否同意协议

    private var mAdConfigurationDao: AdConfigurationDao? = null
    /**
     * Null when BookDatabase.getBookDatabase returns null; every DAO call in this class uses ?.,
     * so the database writes are then skipped rather than failing.
     */
    private var mAdWatchDao: AdWatchDao? = null
    /**
     * Snapshot of all watch rows, read once in initData. resetAdWatch, deleteAdWatchData and the
     * cap checks in showSplashAd work on this snapshot, so rows inserted later in the same run are
     * not in it.
     */
    private var mAdWatchList: List<AdWatchBean?>? = null
    /**
     * Nine buckets, one per position string, filled by initData from cached configuration rows
     * that pass isScopeTime. getAd treats an empty bucket as a position never cached; otherwise it
     * reads position_ad_version from the bucket's first entry. updateAdPosition rewrites a bucket
     * in place, and entries are nullable, so readers use !!.
     */
    private var mAdSplashList: MutableList<AdConfigurationBean?> = ArrayList()
    private var mAdRewardList: MutableList<AdConfigurationBean?> = ArrayList()
    private var mAdRewardReadingAloudList: MutableList<AdConfigurationBean?> =
        ArrayList()
    private var mAdRewardAutoScrollList: MutableList<AdConfigurationBean?> =
        ArrayList()
    private var mAdRewardCacheList: MutableList<AdConfigurationBean?> = ArrayList()
    private var mAdRewardSlotList: MutableList<AdConfigurationBean?> = ArrayList()
    private var mAdBannerList: MutableList<AdConfigurationBean?> = ArrayList()
    private var mAdSlotList: MutableList<AdConfigurationBean?> = ArrayList()
    private val mAdInterstitialList: MutableList<AdConfigurationBean?> = ArrayList()

    /**
     * Order matters. The SDKs and hosts are set up from stored preferences first, then the ad
     * buckets are filled, then routing happens, and only then are the refresh requests sent. The
     * routing decision therefore uses only what earlier launches saved.
     */
    fun initData(context: Context) {
        mContext = context
        // Each SDK is initialized only when getAd saved an app id for it on an earlier run. On a
        // first launch these keys are empty, so no ad network is set up until the next start.
        val youAppId = SharedPreferencesTool.getSharedPreferencesString("YOU_APP_ID")
        if (!youAppId.isNullOrEmpty()) {
            GDTAdSdk.init(mContext, youAppId)
        }
        val pangleAppId = SharedPreferencesTool.getSharedPreferencesString("PANGLE_APP_ID")
        if (!pangleAppId.isNullOrEmpty()) {
            TTAdManagerHolder.init(mContext)
        }
        val gromoreAppId = SharedPreferencesTool.getSharedPreferencesString("GROMORE_APP_ID")
        if (!gromoreAppId.isNullOrEmpty()) {
            GMAdManagerHolder.init(mContext)
        }

        mAdConfigurationDao = BookDatabase.getBookDatabase()?.adConfigurationDao()
        mAdWatchDao = BookDatabase.getBookDatabase()?.adWatchDao()
        mAdWatchList = mAdWatchDao?.allAdWatch?.toMutableList()
        val list = mAdConfigurationDao?.allAdConfiguration

        // Each row goes into at most one bucket, chosen by its position, and only when isScopeTime
        // accepts it; rows with any other position are left out. Example: if every cached banner
        // row is rejected by isScopeTime, the banner bucket stays empty and getAd takes the
        // addAdPosition branch for banner.
        if (!list.isNullOrEmpty()) {
            for (adConfigurationBean in list.toMutableList()) {
                val position = adConfigurationBean.position
                if (position == "splash" && isScopeTime(adConfigurationBean))
                    mAdSplashList.add(adConfigurationBean)
                if (position == "reward" && isScopeTime(adConfigurationBean))
                    mAdRewardList.add(adConfigurationBean)
                if (position == "slot" && isScopeTime(adConfigurationBean))
                    mAdSlotList.add(adConfigurationBean)
                if (position == "banner" && isScopeTime(adConfigurationBean))
                    mAdBannerList.add(adConfigurationBean)
                if (position == "reward_cache" && isScopeTime(adConfigurationBean))
                    mAdRewardCacheList.add(adConfigurationBean)
                if (position == "reward_auto_scroll" && isScopeTime(adConfigurationBean))
                    mAdRewardAutoScrollList.add(adConfigurationBean)
                if (position == "reward_reading_aloud" && isScopeTime(adConfigurationBean))
                    mAdRewardReadingAloudList.add(adConfigurationBean)
                if (position == "interstitial" && isScopeTime(adConfigurationBean))
                    mAdInterstitialList.add(adConfigurationBean)
                if (position == "reward_slot" && isScopeTime(adConfigurationBean))
                    mAdRewardSlotList.add(adConfigurationBean)
            }
        }

        // Stored hosts replace the defaults before the clients are built. Each assignment comes
        // before its matching createRetrofit call, the same pairing getNovelConfiguration uses
        // when a host changes. BASE_FILE_URL has no client here, but it must be set before getAd
        // and getNovelConfiguration build their URLs from it.
        val novelUrl = SharedPreferencesTool.getSharedPreferencesString("NOVEL_URL")
        if (!novelUrl.isNullOrEmpty()) {
            BASE_URL = novelUrl
        }
        RetrofitOkHttpClient.createRetrofit()
        val hostBook = SharedPreferencesTool.getSharedPreferencesString("HOST_BOOK")
        if (!hostBook.isNullOrEmpty()) {
            BASE_NOVEL_URL = hostBook
        }
        NovelRetrofitHttpClient.createRetrofit()
        val hostBase = SharedPreferencesTool.getSharedPreferencesString("HOST_BASE")
        if (!hostBase.isNullOrEmpty()) {
            BASE_FILE_URL = hostBase
        }
        // Without a stored agreement the dialog is shown and toActivity does nothing, so
        // navigation is left to the dialog's callbacks.
        isAgree = SharedPreferencesTool.getSharedPreferencesBoolean("USER_PROTOCOL_IS_AGREE", false)

        if (!isAgree) {
            showPrivateDialog()
        }
        toActivity()

        // These requests are sent whether or not the user has agreed. They are asynchronous, so
        // their results cannot change the routing decision made above.
        getNovelConfiguration()
        getAd()
        getHostUrl1()
        getHostUrl2()
        getProtocol()
        resetAdWatch()
    }

    /**
     * Acts only after agreement. It goes to MainActivity when there is no splash ad, or when a
     * free window applies; otherwise it hands off to showSplashAd. In every agreed case it then
     * finishes the start activity.
     */
    private fun toActivity() {

        val userTime = SharedPreferencesTool.getSharedPreferencesLong("SPLASH_USER_TIME", 0)
        val freeReadTime = SharedPreferencesTool.getSharedPreferencesInt("SPLASH_FREE_READ_TIME", 0)

        if (isAgree) {
            if (mAdSplashList.isEmpty()) {
                enterActivity(mContext, MainActivity::class.java)
            } else {
                // True only while a stored SPLASH_USER_TIME lies in the future. Example: with now
                // at 1000 and a stored 5000 the ad is skipped; a stored 0 never skips.
                val inUserFreeTime = userTime != 0L && System.currentTimeMillis() <= userTime
                // The ad is also skipped when SPLASH_FREE_READ_TIME is nonzero and
                // ReadTimeUtil.isFreeReadTime accepts it. That key holds the largest splash
                // read_time_ignore saved by addAdPosition or updateAdPosition, and a stored 0
                // never skips.
                val pastFreeReadTime = freeReadTime == 0 || !ReadTimeUtil.isFreeReadTime(freeReadTime.toLong())
                if (inUserFreeTime || !pastFreeReadTime) {
                    enterActivity(mContext, MainActivity::class.java)
                } else {
                    showSplashAd()
                }
            }
            // The start activity is finished on every agreed path, after MainActivity or a splash
            // activity has been started.
            getAd()
            (mContext as Activity).finish()
        }
    }

    /**
     * Rotates through the splash bucket across launches, using SPLASH_POSITION as the index of the
     * entry to show. The chosen entry's adver_code picks which network's splash activity is
     * started. An empty bucket or a null entry goes straight to MainActivity.
     */
    private fun showSplashAd() {
        if (mAdSplashList.isNotEmpty()) {
            var splashPosition =
                SharedPreferencesTool.getSharedPreferencesInt("SPLASH_POSITION", 0)
            var bean: AdConfigurationBean? = null
            // An index past the end makes the list access throw IndexOutOfBoundsException, so the
            // catch restarts at entry 0 and resets the index. Example: with three entries and a
            // stored 4, entry 0 is shown and 1 is saved.
            try {
                bean = mAdSplashList[splashPosition]
            } catch (e: Exception) {
                bean = mAdSplashList[0]
                e.printStackTrace()
                splashPosition = 0
            }
            if (bean != null) {
                val adverCode = bean.adver_code
                val adKey = bean.ad_key
                when (adverCode) {
                    "chuanshanjia" -> {
                        // When isAdBeyondNum reports the cap reached for this key and position,
                        // the entry is removed from the bucket and the method calls itself again.
                        // That call reads the same stored index, and once the bucket is empty it
                        // falls through to MainActivity.
                        if (isAdBeyondNum(adKey, bean.position, mAdWatchList, mAdWatchDao)) {
                            mAdSplashList.remove(bean)
                            showSplashAd()
                        } else {
                            // Each network's splash activity uses its own extra names. The ad key
                            // goes under splash_rit here, under pos_id for youlianghui and under
                            // AD_KEY for gromore, which also gets the rit.
                            val intent = Intent(mContext, PangleSplashActivity::class.java)
                            intent.putExtra("splash_rit", bean.ad_key)
                            intent.putExtra("is_express", false)
                            intent.putExtra("is_half_size", false)
                            mContext.startActivity(intent)
                        }
                    }
                    "youlianghui" -> {
                        if (isAdBeyondNum(adKey, bean.position, mAdWatchList, mAdWatchDao)) {
                            mAdSplashList.remove(bean)
                            showSplashAd()
                        } else {
                            val intent = Intent(mContext, YouSplashActivity::class.java)
                            intent.putExtra("pos_id", bean.ad_key)
                            intent.putExtra("need_logo", true)
                            intent.putExtra("need_start_demo_list", true)
                            intent.putExtra("custom_skip_btn", true)
                            intent.putExtra("support_zoom_out", false)
                            mContext.startActivity(intent)
                        }
                    }
                    "gromore" -> {
                        if (isAdBeyondNum(adKey, bean.position, mAdWatchList, mAdWatchDao)) {
                            mAdSplashList.remove(bean)
                            showSplashAd()
                        } else {
                            val intent = Intent(mContext, GrmoreSplashActivity::class.java)
                            intent.putExtra("AD_KEY", bean.ad_key)
                            intent.putExtra("AD_RIT", bean.rit)
                            mContext.startActivity(intent)
                        }
                    }
                }
                // The index advances after every dispatch, including a recursive one and an
                // adver_code matching none of the three branches, which starts no activity. So the
                // next launch starts at the following entry. Example: a stored 1 shows entry 1 and
                // stores 2.
                splashPosition++
                SharedPreferencesTool.putSharedPreferences("SPLASH_POSITION", splashPosition)
            } else {
                // Reached when the chosen entry is null.
                enterActivity(mContext, MainActivity::class.java)
            }
        } else {
            enterActivity(mContext, MainActivity::class.java)
        }
    }

    /**
     * Shows the agreement dialog on the StartActivity's fragment manager. When newInstance returns
     * null, nothing is shown and no navigation happens.
     */
    private fun showPrivateDialog() {
        val dialog = AppPrivateDialog.newInstance()
        if (dialog != null) {
            dialog.setOnDialogDismissListener(object : AppPrivateDialog.OnDialogDismissListener {
                override fun onDismiss() {
                    // On agreement, the current BASE_FILE_URL is saved as HOST_BASE, so the next
                    // initData restores the same file host. The stored USER_PROTOCOL_IS_AGREE flag
                    // keeps later launches away from this dialog.
                    SharedPreferencesTool.putSharedPreferences("HOST_BASE", BASE_FILE_URL)
                    SharedPreferencesTool.putSharedPreferences("USER_PROTOCOL_IS_AGREE", true)
                    enterActivity(mContext, MainActivity::class.java)
                    // MyApp.initProject runs here, right after consent is saved and MainActivity
                    // is started, and before the dialog and the start activity close.
                    MyApp.initProject()
                    dialog.dismiss()
                    (mContext as StartActivity).finish()
                }

                // Declining closes the start screen without saving agreement, so the dialog
                // appears again on the next launch.
                override fun onExitApp() {
                    (mContext as StartActivity).finish()
                }
            })
            dialog.showDialogByDefaultTag((mContext as AppCompatActivity).supportFragmentManager)
        }
    }

    /**
     * Zeroes every display count when USER_LOGIN_TIME falls on a different day than now, as judged
     * by isSameDate. A stored 0 means no time was ever saved, and no reset happens.
     */
    private fun resetAdWatch() {
        val currentTimeMillis = System.currentTimeMillis()
        val userLoginTime =
            SharedPreferencesTool.getSharedPreferencesLong("USER_LOGIN_TIME", 0)
        if (userLoginTime != 0L && !isSameDate(currentTimeMillis, userLoginTime)) {
            // Only rows in the initData snapshot are reset, and each zeroed bean is written back
            // through insertAdWatch. USER_LOGIN_TIME is read here but not written anywhere in this
            // class.
            mAdWatchList?.let {
                for (adWatchBean in it) {
                    adWatchBean!!.ad_display_num = 0
                    mAdWatchDao?.insertAdWatch(adWatchBean)
                }
            }
        }
    }

    /**
     * First-time fill for a position with nothing cached. Each ad gets a watch row, which carries
     * the display cap, and a config row. The largest new_user_ignore is stored under adType and
     * the largest read_time_ignore under freeType. Example: ads with 3/10 and 5/2 store 5 and 10. A
     * null DTO or an empty list stores nothing, so older preference values stay. The in-memory
     * lists are not touched, so the new rows only take part from the next initData onward.
     */
    private fun addAdPosition(adDTO: AdResponse.PositionDTO.AdDTO?, adType: String, freeType: String) {
        if (adDTO != null) {
            val adVersion = adDTO.ad_version
            val adList = adDTO.ad_list
            if (!adList.isNullOrEmpty()) {
                var maxValue = 0
                var ignoreMax = 0
                for (adBean in adList) {
                    val adWatchBean = AdWatchBean()
                    adWatchBean.ad_app_id = adBean.ad_app_id
                    adWatchBean.ad_key = adBean.ad_key
                    adWatchBean.adver_code = adBean.adver_code
                    adWatchBean.position = adBean.position
                    adWatchBean.display_num = adBean.display_num
                    // Each watch row copies display_num from the ad but does not set
                    // ad_display_num, the count that resetAdWatch zeroes.
                    mAdWatchDao?.insertAdWatch(adWatchBean)
                    LogTool.logD("addAdPosition", adWatchBean.ad_app_id)
                    val newUserIgnore: Int = adBean.new_user_ignore
                    if (maxValue < newUserIgnore) {
                        maxValue = newUserIgnore
                    }
                    val data: AdConfigurationBean = conversionData(adBean, adVersion)
                    mAdConfigurationDao?.insertAdConfiguration(data)
                    val readTimeIgnore: Int = adBean.read_time_ignore
                    if (ignoreMax < readTimeIgnore) {
                        ignoreMax = readTimeIgnore
                    }
                }
                SharedPreferencesTool.putSharedPreferences(adType, maxValue)
                SharedPreferencesTool.putSharedPreferences(freeType, ignoreMax)
            }
        }
    }

    /**
     * Brings a cached position in line with the response. A missing DTO wipes the position. A
     * different ad_version replaces its rows and bucket and refreshes the stored maxima. A
     * matching version leaves everything as it is. Unlike addAdPosition, it changes the in-memory
     * bucket, so the new rows are visible for the rest of this run.
     */
    private fun updateAdPosition(
        adDTO: AdResponse.PositionDTO.AdDTO?, positionAdVersion: String,
        adConfigurationList: MutableList<AdConfigurationBean?>,
        adType: String, freeType: String,
    ) {
        // The position is absent from the response. Its watch rows, found through the adType key,
        // and its configuration rows are deleted, and the bucket is emptied. The adType and
        // freeType preferences keep their old values.
        if (adDTO == null) {
            deleteAdWatchData(adType)
            for (adConfigurationBean in adConfigurationList) {
                mAdConfigurationDao?.deleteAdConfiguration(adConfigurationBean)
            }
            adConfigurationList.clear()
        } else {
            val adVersion = adDTO.ad_version
            // positionAdVersion comes from the bucket's first entry. Example: cached "3" and
            // server "3" change nothing; server "4" drops every cached row for the position and
            // inserts the new list.
            if (positionAdVersion != adVersion) {
                deleteAdWatchData(adType)
                for (adConfigurationBean in adConfigurationList) {
                    mAdConfigurationDao?.deleteAdConfiguration(adConfigurationBean)
                }
                adConfigurationList.clear()
                val adList = adDTO.ad_list
                // Each new ad gets a configuration row, also appended to the bucket, and a watch
                // row that copies display_num as the cap.
                for (adBean in adList) {
                    val data = conversionData(adBean, adVersion)
                    mAdConfigurationDao?.insertAdConfiguration(data)
                    adConfigurationList.add(data)
                    val adWatchBean = AdWatchBean()
                    adWatchBean.ad_app_id = adBean.ad_app_id
                    adWatchBean.adver_code = adBean.adver_code
                    adWatchBean.ad_key = adBean.ad_key
                    adWatchBean.position = adBean.position
                    adWatchBean.display_num = adBean.display_num
                    mAdWatchDao?.insertAdWatch(adWatchBean)
                }
                // The maxima are stored only for a non-empty list; an empty one leaves the earlier
                // adType and freeType values. Example: new_user_ignore values 0 and 7 store 7
                // under adType.
                if (!adList.isNullOrEmpty()) {
                    var maxValue = 0
                    var ignoreMax = 0
                    for (adBean in adList) {
                        val newUserIgnore: Int = adBean.new_user_ignore
                        if (maxValue < newUserIgnore) {
                            maxValue = newUserIgnore
                        }
                        val data: AdConfigurationBean = conversionData(adBean, adVersion)
                        mAdConfigurationDao?.insertAdConfiguration(data)
                        val readTimeIgnore: Int = adBean.read_time_ignore
                        if (ignoreMax < readTimeIgnore) {
                            ignoreMax = readTimeIgnore
                        }
                    }
                    SharedPreferencesTool.putSharedPreferences(adType, maxValue)
                    SharedPreferencesTool.putSharedPreferences(freeType, ignoreMax)
                }
            }
        }
    }

    /**
     * Maps a preference key such as SLOT_FREE_TIME to its position string and deletes every watch
     * row in the initData snapshot with that position. An unknown key or a null snapshot deletes
     * nothing.
     */
    private fun deleteAdWatchData(adType: String) {
        if (mAdWatchList != null) {
            when (adType) {
                "SPLASH_FREE_TIME" -> {
                    for (adWatchBean in mAdWatchList!!) {
                        if (adWatchBean!!.position == "splash") {
                            mAdWatchDao?.deleteAdWatch(adWatchBean)
                        }
                    }
                }
                "SLOT_FREE_TIME" -> {
                    for (adWatchBean in mAdWatchList!!) {
                        if (adWatchBean!!.position == "slot") {
                            mAdWatchDao?.deleteAdWatch(adWatchBean)
                        }
                    }
                }
                "BANNER_FREE_TIME" -> {
                    for (adWatchBean in mAdWatchList!!) {
                        if (adWatchBean!!.position == "banner") {
                            mAdWatchDao?.deleteAdWatch(adWatchBean)
                        }
                    }
                }
                "REWARD_FREE_TIME" -> {
                    for (adWatchBean in mAdWatchList!!) {
                        if (adWatchBean!!.position == "reward") {
                            mAdWatchDao?.deleteAdWatch(adWatchBean)
                        }
                    }
                }
                "REWARD_CACHE_FREE_TIME" -> {
                    for (adWatchBean in mAdWatchList!!) {
                        if (adWatchBean!!.position == "reward_cache") {
                            mAdWatchDao?.deleteAdWatch(adWatchBean)
                        }
                    }
                }
                "REWARD_AUTO_SCROLL_FREE_TIME" -> {
                    for (adWatchBean in mAdWatchList!!) {
                        if (adWatchBean!!.position == "reward_auto_scroll") {
                            mAdWatchDao?.deleteAdWatch(adWatchBean)
                        }
                    }
                }
                "REWARD_READING_ALOUD_FREE_TIME" -> {
                    for (adWatchBean in mAdWatchList!!) {
                        if (adWatchBean!!.position == "reward_reading_aloud") {
                            mAdWatchDao?.deleteAdWatch(adWatchBean)
                        }
                    }
                }
                "INTERSTITIAL_FREE_TIME" -> {
                    for (adWatchBean in mAdWatchList!!) {
                        if (adWatchBean!!.position == "interstitial") {
                            mAdWatchDao?.deleteAdWatch(adWatchBean)
                        }
                    }
                }
                "REWARD_SLOT_FREE_TIME" -> {
                    for (adWatchBean in mAdWatchList!!) {
                        if (adWatchBean!!.position == "reward_slot") {
                            mAdWatchDao?.deleteAdWatch(adWatchBean)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the ad configuration file, whose name is built from BASE_FILE_URL, APP_VERSION_NAME
     * and CHANNEL. The request runs on the io scheduler and its callbacks run on the main thread.
     * It saves network app ids, then adds or updates every position's rows.
     */
    private fun getAd() {
        val adUrl =
            BASE_FILE_URL + "zyxs/v2/ad/bigelansejdxs-" + APP_VERSION_NAME + "-" + CHANNEL + ".json"
        RetrofitApi.START_API.getAd(adUrl).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(
            object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(response: BaseResponse) {
                    // Only code 0 is processed; any other code leaves preferences and tables as
                    // they were.
                    if (response.code == 0) {
                        val adResponse = decodeResponse(response, AdResponse::class.java) as AdResponse
                        if (adResponse != null) {
                            LogTool.logD("addAdPosition", "getAd")
                            // The app ids feed the SDK setup in initData, so a change takes effect
                            // from the next launch; gromore also stores its rit.
                            adResponse.adver?.let {
                                val youlianghui = it.youlianghui
                                if (youlianghui != null) {
                                    SharedPreferencesTool.putSharedPreferences(
                                        "YOU_APP_ID", youlianghui.app_id)
                                }
                                val chuanshanjia = it.chuanshanjia
                                if (chuanshanjia != null) {
                                    SharedPreferencesTool.putSharedPreferences(
                                        "PANGLE_APP_ID", chuanshanjia.app_id)
                                }
                                val gromore = it.gromore
                                if (gromore != null) {
                                    SharedPreferencesTool.putSharedPreferences(
                                        "GROMORE_APP_ID", gromore.app_id)
                                    SharedPreferencesTool.putSharedPreferences(
                                        "GROMORE_RIT_ID", gromore.rit)
                                }
                            }
                            // Every position follows the same rule. An empty bucket means a first
                            // fill through addAdPosition; otherwise updateAdPosition compares
                            // against the version of the bucket's first entry. The key pair passed
                            // with each position names where its maxima go and, through the first
                            // key, which watch rows deleteAdWatchData removes.
                            adResponse.position?.let {
                                if (mAdSplashList.isEmpty()) {
                                    addAdPosition(it.splash, "SPLASH_FREE_TIME", "SPLASH_FREE_READ_TIME")
                                } else {
                                    val positionAdVersion = mAdSplashList[0]!!.position_ad_version
                                    updateAdPosition(it.splash, positionAdVersion, mAdSplashList,
                                        "SPLASH_FREE_TIME", "SPLASH_FREE_READ_TIME")
                                }
                                if (mAdBannerList.isEmpty()) {
                                    addAdPosition(it.banner, "BANNER_FREE_TIME", "BANNER_FREE_READ_TIME")
                                } else {
                                    val positionAdVersion = mAdBannerList[0]!!.position_ad_version
                                    updateAdPosition(it.banner, positionAdVersion, mAdBannerList,
                                        "BANNER_FREE_TIME", "BANNER_FREE_READ_TIME")
                                }
                                if (mAdRewardList.isEmpty()) {
                                    addAdPosition(it.reward, "REWARD_FREE_TIME", "REWARD_FREE_READ_TIME")
                                } else {
                                    val positionAdVersion = mAdRewardList[0]!!.position_ad_version
                                    updateAdPosition(it.reward, positionAdVersion, mAdRewardList,
                                        "REWARD_FREE_TIME", "REWARD_FREE_READ_TIME")
                                }
                                if (mAdSlotList.isEmpty()) {
                                    addAdPosition(it.slot, "SLOT_FREE_TIME", "SLOT_FREE_READ_TIME")
                                } else {
                                    val positionAdVersion = mAdSlotList[0]!!.position_ad_version
                                    updateAdPosition(it.slot, positionAdVersion, mAdSlotList,
                                        "SLOT_FREE_TIME", "SLOT_FREE_READ_TIME")
                                }
                                if (mAdInterstitialList.isEmpty()) {
                                    addAdPosition(it.interstitial, "INTERSTITIAL_FREE_TIME",
                                        "INTERSTITIAL_FREE_READ_TIME")
                                } else {
                                    val positionAdVersion = mAdInterstitialList[0]!!.position_ad_version
                                    updateAdPosition(it.interstitial, positionAdVersion, mAdInterstitialList,
                                        "INTERSTITIAL_FREE_TIME", "INTERSTITIAL_FREE_READ_TIME")
                                }
                                if (mAdRewardReadingAloudList.isEmpty()) {
                                    addAdPosition(it.reward_reading_aloud, "REWARD_READING_ALOUD_FREE_TIME",
                                        "REWARD_READING_ALOUD_FREE_READ_TIME")
                                } else {
                                    val positionAdVersion = mAdRewardReadingAloudList[0]!!.position_ad_version
                                    updateAdPosition(it.reward_reading_aloud, positionAdVersion, mAdRewardReadingAloudList,
                                        "REWARD_READING_ALOUD_FREE_TIME", "REWARD_READING_ALOUD_FREE_READ_TIME")
                                }
                                if (mAdRewardAutoScrollList.isEmpty()) {
                                    addAdPosition(it.reward_auto_scroll, "REWARD_AUTO_SCROLL_FREE_TIME",
                                        "REWARD_AUTO_SCROLL_FREE_READ_TIME")
                                } else {
                                    val positionAdVersion = mAdRewardAutoScrollList[0]!!.position_ad_version
                                    updateAdPosition(it.reward_auto_scroll, positionAdVersion, mAdRewardAutoScrollList,
                                        "REWARD_AUTO_SCROLL_FREE_TIME", "REWARD_AUTO_SCROLL_FREE_READ_TIME")
                                }
                                if (mAdRewardCacheList.isEmpty()) {
                                    addAdPosition(it.reward_cache, "REWARD_CACHE_FREE_TIME",
                                        "REWARD_CACHE_FREE_READ_TIME")
                                } else {
                                    val positionAdVersion = mAdRewardCacheList[0]!!.position_ad_version
                                    updateAdPosition(it.reward_cache, positionAdVersion, mAdRewardCacheList,
                                        "REWARD_CACHE_FREE_TIME", "REWARD_CACHE_FREE_READ_TIME")
                                }
                                if (mAdRewardSlotList.isEmpty()) {
                                    addAdPosition(it.reward_slot, "REWARD_SLOT_FREE_TIME",
                                        "REWARD_SLOT_FREE_READ_TIME")
                                } else {
                                    val positionAdVersion = mAdRewardSlotList[0]!!.position_ad_version
                                    updateAdPosition(it.reward_slot, positionAdVersion, mAdRewardSlotList,
                                        "REWARD_SLOT_FREE_TIME", "REWARD_SLOT_FREE_READ_TIME")
                                }
                            }
                        }
                    }
                }

                // A failed request changes nothing, and the rows and preferences from earlier runs
                // stay in use.
                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }

    /**
     * Fetches the app configuration file, named from BASE_FILE_URL, APP_VERSION_NAME and CHANNEL.
     * On code 0 it writes feature flags, share links, Baidu keys, ad timing values and hosts to
     * preferences. Only host_main and host_book also change the live Retrofit clients at once.
     */
    fun getNovelConfiguration() {
        val novelConfigurationUrl =
            BASE_FILE_URL + "zyxs/v2/conf/init-bigelansejdxs-" + APP_VERSION_NAME + "-" + CHANNEL + ".json"
        RetrofitApi.START_API.getNovelConfiguration(novelConfigurationUrl).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onSuccess(response: BaseResponse) {
                if (response.code == 0) {
                    val novelResponse = decodeResponse(response, NovelConfigurationResponse::class.java) as NovelConfigurationResponse
                    if (novelResponse != null) {
                        // These five values are written whenever version_conf is present, with no
                        // empty check. The Baidu and share fields below are skipped when empty,
                        // which keeps earlier values.
                        novelResponse.version_conf?.let {
                            val detailRecommend = it.detail_recommend
                            SharedPreferencesTool.putSharedPreferences("DETAIL_RECOMMEND", detailRecommend)
                            val offlineCache = it.offline_cache
                            SharedPreferencesTool.putSharedPreferences("OFFLINE_CACHE", offlineCache)
                            val readAloud = it.read_aloud
                            SharedPreferencesTool.putSharedPreferences("READ_ALOUD", readAloud)
                            val share = it.share
                            SharedPreferencesTool.putSharedPreferences("MY_SHARE_URL", share)
                            val readAloudShareUrl = it.read_aloud_share_url
                            SharedPreferencesTool.putSharedPreferences("SPEECH_SHARE_URL", readAloudShareUrl)
                        }
                        val h5ShareUrl = novelResponse.h5_share_url
                        if (!h5ShareUrl.isNullOrEmpty()) {
                            SharedPreferencesTool.putSharedPreferences("H5_SHARE_URL", h5ShareUrl)
                        }
                        val baiduAppId = novelResponse.baidu_appId
                        if (!baiduAppId.isNullOrEmpty()) {
                            SharedPreferencesTool.putSharedPreferences(
                                "BAIDU_APP_ID", baiduAppId)
                        }
                        val baiduAppKey = novelResponse.baidu_appKey
                        if (!baiduAppKey.isNullOrEmpty()) {
                            SharedPreferencesTool.putSharedPreferences(
                                "BAIDU_APP_KEY", baiduAppKey)
                        }
                        val baiduAppSecret = novelResponse.baidu_appSecret
                        if (!baiduAppSecret.isNullOrEmpty()) {
                            SharedPreferencesTool.putSharedPreferences(
                                "BAIDU_APP_SECRET", baiduAppSecret)
                        }
                        val adsGiftTimeVideoShow = novelResponse.ads_gift_time_video_show
                        SharedPreferencesTool.putSharedPreferences(
                            "ADS_GIFT_TIME_VIDEO_SHOW", adsGiftTimeVideoShow)
                        // ads_gift_time_video is a count of seconds turned into a deadline, and
                        // the deadline is reset only when the count changes. Example: a first
                        // "600" with a stored value of 0 saves now + 600000 ms and remembers 600.
                        // A later "600" keeps that deadline, "0" saves a deadline of 0, and a
                        // missing or empty value also saves 0.
                        val adsGiftTimeVideo = novelResponse.ads_gift_time_video
                        if (!adsGiftTimeVideo.isNullOrEmpty())  {
                            val value = SharedPreferencesTool.getSharedPreferencesLong("ADS_GIFT_TIME_VIDEO_VALUE", 0)
                            val time = adsGiftTimeVideo.toLong()
                            if (time == 0L) {
                                SharedPreferencesTool.putSharedPreferences("ADS_GIFT_TIME_VIDEO", 0L)
                            } else {
                                if (value != time) {
                                    val giftDeadline = System.currentTimeMillis() + time * 1000
                                    SharedPreferencesTool.putSharedPreferences(
                                        "ADS_GIFT_TIME_VIDEO", giftDeadline)
                                    SharedPreferencesTool.putSharedPreferences("ADS_GIFT_TIME_VIDEO_VALUE", time)
                                }
                            }
                        } else {
                            SharedPreferencesTool.putSharedPreferences(
                                "ADS_GIFT_TIME_VIDEO", 0L)
                        }
                        val slotIgnoreTime = novelResponse.slot_ignore_time
                        SharedPreferencesTool.putSharedPreferences("SLOT_IGNORE_TIME", slotIgnoreTime)

                        val adSwitchInterval = novelResponse.ad_switch_interval
                        SharedPreferencesTool.putSharedPreferences(
                            "AD_SWITCH_INTERVAL", adSwitchInterval)

                        val adsXxlPages = novelResponse.ads_xxl_pages
                        // Only a positive page count replaces ReadActivity.sAdSwitchInterval;
                        // otherwise the current value stays.
                        if (!adsXxlPages.isNullOrEmpty() && adsXxlPages.toInt() > 0) {
                            ReadActivity.sAdSwitchInterval = adsXxlPages.toInt()
                        }

                        val bannerRefershTime = novelResponse.banner_refersh_time
                        if (!bannerRefershTime.isNullOrEmpty()) {
                            SharedPreferencesTool.putSharedPreferences(
                                "BANNER_REFERSH_TIME", bannerRefershTime)
                        }
                        val hostBookCover = novelResponse.host_book_cover
                        SharedPreferencesTool.putSharedPreferences("HOST_BOOK_COVER", hostBookCover)
                        val baiduAiUrl = novelResponse.baidu_ai_url
                        SharedPreferencesTool.putSharedPreferences("BAIDU_AI_URL", baiduAiUrl)

                        // host_main gets a trailing slash and takes effect at once. BASE_URL
                        // changes and its client is rebuilt, and NOVEL_URL carries the host into
                        // the next initData.
                        val hostMain = novelResponse.host_main
                        if (!hostMain.isNullOrEmpty()) {
                            SharedPreferencesTool.putSharedPreferences(
                                "NOVEL_URL", "$hostMain/")
                            BASE_URL = "$hostMain/"
                            RetrofitOkHttpClient.createRetrofit()
                        }
                        // HOST_BASE is read before any write below, so the comparison uses the
                        // value from before this response.
                        val hostBase = SharedPreferencesTool.getSharedPreferencesString("HOST_BASE")
                        // A missing host_static gives null and is never stored. An empty string
                        // becomes "/", which is stored because it is not empty.
                        val hostStatic: String? = novelResponse.host_static?.plus("/")
                        if (!hostStatic.isNullOrEmpty()) {
                            SharedPreferencesTool.putSharedPreferences(
                                "HOST_STATIC", hostStatic)
                        }
                        val hostStaticA: String? = novelResponse.host_static_a?.plus("/")
                        if (!hostStaticA.isNullOrEmpty()) {
                            SharedPreferencesTool.putSharedPreferences(
                                "HOST_STATIC_A", hostStaticA)
                        }
                        val hostStaticB: String? = novelResponse.host_static_b?.plus("/")
                        if (!hostStaticB.isNullOrEmpty()) {
                            SharedPreferencesTool.putSharedPreferences(
                                "HOST_STATIC_B", hostStaticB)
                        }
                        // HOST_BASE is kept while it matches any of the three static hosts, each
                        // compared with its trailing "/". Otherwise it is replaced by host_static,
                        // when the response has one. BASE_FILE_URL takes the stored value in
                        // initData, so the change applies from the next launch.
                        if (hostBase == hostStatic || hostBase == hostStaticA || hostBase == hostStaticB) {
                        } else if (!hostStatic.isNullOrEmpty()) {
                            SharedPreferencesTool.putSharedPreferences(
                                "HOST_BASE", hostStatic)
                        }

                        // Handled like host_main, but for BASE_NOVEL_URL, its client and the
                        // HOST_BOOK key.
                        val hostBook = novelResponse.host_book
                        if (!hostBook.isNullOrEmpty()) {
                            SharedPreferencesTool.putSharedPreferences(
                                "HOST_BOOK", "$hostBook/")
                            BASE_NOVEL_URL = "$hostBook/"
                            NovelRetrofitHttpClient.createRetrofit()
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

        })
    }

    /**
     * Requests a text resource through START_API.getHostUrl on the io scheduler, with callbacks on
     * the main thread; an error prints a stack trace.
     */
    fun getHostUrl1() {
        RetrofitApi.START_API.getHostUrl("https://files.example/recover.txt").subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<String> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onSuccess(response: String) {
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

        })
    }

    /**
     * The same request as getHostUrl1, sent to a second fixed address.
     */
    fun getHostUrl2() {
        RetrofitApi.START_API.getHostUrl("https://files.example/recover_2.txt").subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<String> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onSuccess(response: String) {
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

        })
    }

    /**
     * Saves the agreement page links. Each entry whose name equals one of three fixed names has
     * its url saved under VIP_AGREEMENT_URL, USER_AGREEMENT_URL or PRIVACY_AGREEMENT_URL, and
     * other names are ignored. If a name appears twice, the later entry's url is kept, because
     * each match overwrites the key.
     */
    fun getProtocol() {
        RetrofitApi.START_API.getProtocol().subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : SingleObserver<BaseResponse> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onSuccess(response: BaseResponse) {
                // Only code 0 is read, and an empty or null data list stores nothing, so links
                // saved earlier stay in place.
                if (response.code == 0) {
                    val protocolResponse = response as ProtocolResponse
                    val data = protocolResponse.data
                    if (!data.isNullOrEmpty()) {
                        for (dto in data) {
                            val name = dto.name
                            when(name) {
                                "\u4f1a\u5458\u534f\u8bae" -> SharedPreferencesTool.putSharedPreferences("VIP_AGREEMENT_URL", dto.url)
                                "\u7528\u6237\u534f\u8bae" -> SharedPreferencesTool.putSharedPreferences("USER_AGREEMENT_URL", dto.url)
                                "\u9690\u79c1\u534f\u8bae" -> SharedPreferencesTool.putSharedPreferences("PRIVACY_AGREEMENT_URL", dto.url)
                            }
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                e.printStackTrace()
            }

        })
    }
}
