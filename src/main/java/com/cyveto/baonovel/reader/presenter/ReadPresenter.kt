/*
 * Backs the reader screen. It turns server chapter lists and chapter texts into BookChapterBean
 * items and cached files, keeps the shelf and reader settings up to date, and picks, loads and
 * shows banner, slot and reward-video ads. Every result goes through the nullable mView set by
 * attachView, so callbacks that arrive after detachView do nothing; detachView also cancels
 * tracked requests and frees the current ads. Network work runs on the io scheduler, and results
 * arrive on the main thread. loadAdConfiguration must run before any ad call, because it fills the
 * per-position lists and watch records that nextAd rotates and caps.
 */
package com.cyveto.baonovel.reader.presenter

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cyveto.baonovel.bookcase.api.bean.BookContentResponse
import com.cyveto.baonovel.bookcase.api.bean.ChapterResponse
import com.cyveto.baonovel.library.bean.JoinBookRequest
import com.cyveto.baonovel.reader.TxtChapter
import com.cyveto.baonovel.reader.bean.BookChapterBean
import com.cyveto.baonovel.reader.bean.CollBookBean
import com.cyveto.baonovel.reader.bean.VerifyAdRequest
import com.cyveto.baonovel.reader.event.JoinBookEvent
import com.cyveto.baonovel.reader.event.ReadJoinBookEvent
import com.cyveto.baonovel.reader.presenter.contract.ReadContract
import com.cyveto.baonovel.reader.util.AdControlUtil
import com.cyveto.baonovel.reader.util.BookManager
import com.cyveto.baonovel.room.AdConfigurationBean
import com.cyveto.baonovel.room.AdWatchBean
import com.cyveto.baonovel.room.AdWatchDao
import com.cyveto.baonovel.room.BookDatabase
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.start.api.bean.NovelConfigurationResponse
import com.cyveto.baonovel.utils.ReadTimeUtil
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.ad.TTAdManagerHolder
import com.cyveto.baonovel.utils.decodeResponse
import com.cyveto.baonovel.utils.isAdBeyondNum
import com.cyveto.baonovel.utils.isScopeTime
import com.cyveto.baonovel.utils.retrofit.APP_VERSION_NAME
import com.cyveto.baonovel.utils.retrofit.BASE_FILE_URL
import com.cyveto.baonovel.utils.retrofit.BASE_NOVEL_URL
import com.cyveto.baonovel.utils.retrofit.CHANNEL
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.nativ.NativeADUnifiedListener
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * The reader's data and ads. Chapters come from BASE_NOVEL_URL as Des3 payloads and are written to the
 * chapter cache that the page loader reads. Ads are taken from the stored ad configuration and gated as the
 * start screens gate theirs: each position's time window (isScopeTime), its free times after registering
 * (<POSITION>_USER_TIME) and while the read time is short (<POSITION>_FREE_READ_TIME), and each ad's
 * display cap (isAdBeyondNum).
 */
class ReadPresenter : ReadContract.Presenter {

    private var mView: ReadContract.View? = null
    /**
     * Holds every tracked request so detachView can cancel them together; clear keeps the
     * container usable after a later attachView.
     */
    private val mDisposables = CompositeDisposable()
    /** Ids of the chapters being fetched, so that one chapter is not requested twice at once. */
    private val mLoading = HashSet<String>()

    /**
     * One list per ad position, refilled by loadAdConfiguration and thinned by nextAd when an ad
     * reaches its cap. Configurations with any other position are dropped.
     */
    private val mAdLists = listOf("banner", "slot", "reward", "reward_cache", "reward_auto_scroll",
        "reward_slot", "reward_reading_aloud").associateWith { ArrayList<AdConfigurationBean>() }
    private var mAdWatchDao: AdWatchDao? = null
    /**
     * Watch records, read once per loadAdConfiguration and passed to isAdBeyondNum together with
     * the dao.
     */
    private var mAdWatchList: List<AdWatchBean?>? = null
    @Volatile
    private var mAdClose = false
    /**
     * The row offset loadRollSlotAd adds to the first visible row.
     */
    private var mPageNum = 0
    private var mBanner: UnifiedBannerView? = null
    private var mSlotData: NativeUnifiedADData? = null

    override fun attachView(view: ReadContract.View) {
        mView = view
    }

    override fun detachView() {
        mView = null
        mDisposables.clear()
        mBanner?.destroy()
        // Cancelling also runs each chapter request's doFinally, so their ids leave mLoading.
        mSlotData?.destroy()
    }

    /*********************************** book ***********************************/

    override fun loadCategory(bookId: String) {
        // The path groups books by id / 1000: book 12345 maps to
        // api/book/chapter/12/12345/list.json. bookId must be numeric, or toInt throws before any
        // request is made.
        val url = BASE_NOVEL_URL + "api/book/chapter/" + bookId.toInt() / 1000 + "/" + bookId + "/list.json"
        mDisposables.add(RetrofitApi.NOVEL_INFO_API.getBookChapter(url)
            .map { json ->
                val chapters = (decodeResponse(json, ChapterResponse::class.java) as ChapterResponse).result.orEmpty()
                chapters.map { dto ->
                    BookChapterBean().apply {
                        this.bookId = bookId
                        title = dto.chapter_name
                        chapterId = dto._id
                        // The content link uses the same id / 1000 grouping as the list, built by
                        // contentUrl.
                        link = contentUrl(bookId, dto._id)
                        // Only the string "1" marks a chapter as free.
                        free = dto.is_free == "1"
                        is_show = dto.is_show
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mView?.showCategory(it) }, { onFailure(it) { mView?.showError() } }))
    }

    override fun loadChapter(bookId: String, chapters: List<TxtChapter>) {
        for (chapter in chapters) {
            // add returns false while the chapter is already being fetched, so duplicates are
            // skipped until its request ends.
            if (!mLoading.add(chapter.chapterId)) continue
            // doFinally frees the id on success, failure or cancellation alike, so a chapter that
            // failed can be requested again.
            mDisposables.add(fetchChapter(bookId, chapter.chapterId, chapter.title)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { mLoading.remove(chapter.chapterId) }
                .subscribe({ mView?.finishChapter() }, { onFailure(it) { mView?.errorChapter() } }))
        }
    }

    /**
     * Unlike loadChapter, this does not consult mLoading; it always fetches and overwrites the
     * cached text, then asks the view to redraw.
     */
    override fun refreshChapter(bookId: String, chapterId: String, chapterName: String) {
        mDisposables.add(fetchChapter(bookId, chapterId, chapterName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mView?.refreshContent() }, { onFailure(it) { mView?.errorChapter() } }))
    }

    /** Caches the 50 chapters from chapterId on, one after the other; a chapter that fails is skipped. */
    override fun downloadChapter(bookId: String, chapters: List<TxtChapter>?, chapterId: String) {
        if (chapters.isNullOrEmpty()) return
        // An unknown chapterId gives -1, raised to 0, so the batch starts at the first chapter.
        // Example: 120 chapters with the id at index 100 give a batch of indices 100 to 119, 20
        // chapters.
        val start = chapters.indexOfFirst { it.chapterId == chapterId }.coerceAtLeast(0)
        // toList copies the slice, so later changes to the caller's list do not reach the running
        // download.
        val batch = chapters.subList(start, minOf(start + 50, chapters.size)).toList()
        // Counts finished chapters; each one reports the count before it, so the first report is 0
        // of batch.size.
        var done = 0
        // concatMapSingle fetches one chapter at a time, in order. Cached chapters pass without a
        // request. A host or connection error ends the whole batch and reaches onFailure; any
        // other error counts the chapter as done and moves on.
        mDisposables.add(Observable.fromIterable(batch)
            .concatMapSingle { chapter ->
                if (BookManager.isChapterCached(bookId, chapter.title)) Single.just(true)
                else fetchChapter(bookId, chapter.chapterId, chapter.title).onErrorResumeNext { e: Throwable ->
                    if (isHostError(e)) Single.error(e) else Single.just(false)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mView?.downloadProgress(done++, batch.size) }, { onFailure(it) {} }))
    }

    /** Joins the book to the shelf on the server, then in Room; kept running after the reader closes. */
    override fun joinBook(collBook: CollBookBean) {
        // Only a server code of 0 stores the book in Room and posts both join events; other codes
        // and errors leave the local shelf untouched.
        val request = JoinBookRequest()
        request.book_id = collBook._id
        RetrofitApi.LIBRARY_API.joinBook(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ json ->
                if (json.code == 0) {
                    val bean = BookcaseBean().apply {
                        book_id = collBook._id
                        book_name = collBook.title
                        author_name = collBook.author
                        book_brief = collBook.shortIntro
                        book_cover = collBook.cover
                        update_time = collBook.updated
                        chapter_count = collBook.chaptersCount.toString()
                        chapter_new_name = collBook.lastChapter
                        pay_type = collBook.payStatus.toString()
                    }
                    BookDatabase.getBookDatabase().bookcaseDao().insertBookcase(bean)
                    EventBus.getDefault().post(JoinBookEvent(bean))
                    EventBus.getDefault().post(ReadJoinBookEvent(bean))
                }
            }, { it.printStackTrace() })
    }

    /** Refreshes the reader's settings from the novel configuration; they apply when the reader next opens. */
    override fun getNovelConfiguration() {
        val url = BASE_FILE_URL + "zyxs/v2/conf/init-bigelansejdxs-" + APP_VERSION_NAME + "-" + CHANNEL + ".json"
        // Only a response with code 0 is decoded. The version settings, slot ignore time and gift
        // interval are then written as received, while BANNER_REFERSH_TIME keeps its old value
        // when the new one is empty.
        mDisposables.add(RetrofitApi.START_API.getNovelConfiguration(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ json ->
                if (json.code != 0) return@subscribe
                val conf = decodeResponse(json, NovelConfigurationResponse::class.java) as NovelConfigurationResponse
                conf.version_conf?.let {
                    SharedPreferencesTool.putSharedPreferences("OFFLINE_CACHE", it.offline_cache)
                    SharedPreferencesTool.putSharedPreferences("READ_ALOUD", it.read_aloud)
                    SharedPreferencesTool.putSharedPreferences("SPEECH_SHARE_URL", it.read_aloud_share_url)
                }
                SharedPreferencesTool.putSharedPreferences("SLOT_IGNORE_TIME", conf.slot_ignore_time)
                SharedPreferencesTool.putSharedPreferences("ADS_GIFT_TIME_VIDEO_SHOW", conf.ads_gift_time_video_show)
                if (!conf.banner_refersh_time.isNullOrEmpty()) {
                    SharedPreferencesTool.putSharedPreferences("BANNER_REFERSH_TIME", conf.banner_refersh_time)
                }
            }, { it.printStackTrace() }))
    }

    /**
     * Builds a chapter's text URL: book 12345 and chapter 678 give
     * api/book/content/12/12345/678.json.
     */
    private fun contentUrl(bookId: String, chapterId: String) =
        BASE_NOVEL_URL + "api/book/content/" + bookId.toInt() / 1000 + "/" + bookId + "/" + chapterId + ".json"

    /**
     * Downloads and decodes one chapter, then writes its text to the cache under the book id and
     * chapter title, where the page loader finds it by title. Success is always true; failures
     * arrive as errors.
     */
    private fun fetchChapter(bookId: String, chapterId: String, title: String): Single<Boolean> =
        RetrofitApi.NOVEL_INFO_API.getBookContent(contentUrl(bookId, chapterId)).map { json ->
            val content = (decodeResponse(json, BookContentResponse::class.java) as BookContentResponse).content
            BookManager.saveChapterInfo(bookId, title, content)
            true
        }

    private fun isHostError(e: Throwable) = e is UnknownHostException || e is ConnectException

    /**
     * Host-lookup and connection failures go to domainError for every caller; all other errors run
     * the caller's own fallback.
     */
    private fun onFailure(e: Throwable, otherwise: () -> Unit) {
        e.printStackTrace()
        if (isHostError(e)) mView?.domainError() else otherwise()
    }

    /*********************************** ads ***********************************/

    override fun loadAdConfiguration() {
        // Reads Room on the calling thread and rebuilds every list from scratch, keeping only
        // configurations inside their time window.
        val database = BookDatabase.getBookDatabase()
        mAdWatchDao = database.adWatchDao()
        mAdWatchList = mAdWatchDao?.allAdWatch
        mAdLists.values.forEach { it.clear() }
        for (bean in database.adConfigurationDao().allAdConfiguration) {
            if (isScopeTime(bean)) mAdLists[bean.position]?.add(bean)
        }
        // Without a video to watch, the ad-free offer is withdrawn.
        if (!isShowAd("reward_slot") || mAdLists.getValue("reward_slot").isEmpty()) mView?.closeFreeVideoAd()
    }

    /**
     * These return the live lists, which nextAd shrinks as ads reach their caps.
     */
    override fun getAdBannerList(): List<AdConfigurationBean> = mAdLists.getValue("banner")
    override fun getAdSlotList(): List<AdConfigurationBean> = mAdLists.getValue("slot")
    override fun getAdRewardList(): List<AdConfigurationBean> = mAdLists.getValue("reward")
    override fun getAdRewardCacheList(): List<AdConfigurationBean> = mAdLists.getValue("reward_cache")
    override fun getAdRewardAutoScrollList(): List<AdConfigurationBean> = mAdLists.getValue("reward_auto_scroll")
    override fun isSlotAd(): Boolean = isShowAd("slot")
    override fun isRewardAd(): Boolean = isShowAd("reward")
    override fun isRewardCacheAd(): Boolean = isShowAd("reward_cache")
    override fun isRewardAutoScrollAd(): Boolean = isShowAd("reward_auto_scroll")

    override fun setAdClose(adClose: Boolean) {
        mAdClose = adClose
    }

    override fun setPageNum(pageNum: Int) {
        mPageNum = pageNum
    }

    override fun requestAd() {
        // Reports to the ad endpoint without waiting for or using the answer, so no main-thread
        // step follows.
        mDisposables.add(RetrofitApi.START_API.verifyAd(VerifyAdRequest())
            .subscribeOn(Schedulers.io())
            .subscribe({}, { it.printStackTrace() }))
    }

    override fun loadBannerAd(activity: Activity, container: FrameLayout) {
        // A refresh first removes the banner shown so far.
        if (mAdClose) {
            mAdClose = false
            mBanner?.destroy()
            mBanner = null
            container.removeAllViews()
        }
        // No ad is shown when AdControlUtil.takeOutAd() says so or the banner position is gated,
        // and nextAd may also run out. adver_code picks the SDK; any other value closes the
        // banner.
        val bean = if (!AdControlUtil.takeOutAd() && isShowAd("banner")) nextAd("banner") else null
        when (bean?.adver_code) {
            "youlianghui" -> {
                val banner = UnifiedBannerView(activity, bean.ad_key, object : UnifiedBannerADListener {
                    override fun onNoAD(error: AdError) { mView?.closeBanner() }
                    override fun onADReceive() {}
                    override fun onADExposure() {}
                    override fun onADClosed() { mView?.closeBanner() }
                    override fun onADClicked() {}
                    override fun onADLeftApplication() {}
                })
                // The previous banner is destroyed before the new one replaces it in the
                // container.
                mBanner?.destroy()
                mBanner = banner
                container.removeAllViews()
                container.addView(banner)
                banner.loadAD()
            }
            "chuanshanjia" -> loadExpressAd(activity, bean.ad_key, true, { mView?.closeBanner() }) {
                container.removeAllViews()
                container.addView(it)
            }
            else -> mView?.closeBanner()
        }
    }

    /** The slot ad under the page: GDT self-render ads go to the activity's ad views, Pangle ones into container. */
    override fun loadSlotAd(activity: Activity, container: FrameLayout) {
        // type is the adver_code that produced the ad, passed on to slotAdShow.
        loadSlot(activity) { type, ad ->
            if (ad is NativeUnifiedADData) {
                // Only one native ad is kept; the old one is destroyed before the view renders the
                // new one.
                mSlotData?.destroy()
                mSlotData = ad
                mView?.renderAdUi(ad)
            } else {
                container.removeAllViews()
                container.addView(ad as View)
            }
            mView?.slotAdShow(type)
        }
    }

    /** In scroll mode, the slot ad becomes a row about a page below the first visible one. */
    override fun loadRollSlotAd() {
        val view = mView ?: return
        // Example: first visible row 40 and mPageNum 12 put the ad at row 52. The position is
        // fixed now, before the ad loads.
        val position = view.findFirstVisibleItemPosition + mPageNum
        loadSlot(view.activity) { _, ad -> mView?.scrollReadAdapter?.addAdItem(position, ad) }
    }

    private fun loadSlot(activity: Activity, show: (String, Any) -> Unit) {
        // Returns without loading when ads are taken out or the slot position is gated. Once an ad
        // is chosen, nextAd has already advanced the rotation, even if the SDK then returns no ad.
        if (AdControlUtil.takeOutAd() || !isShowAd("slot")) return
        val bean = nextAd("slot") ?: return
        when (bean.adver_code) {
            "youlianghui" -> NativeUnifiedAD(activity, bean.ad_key, object : NativeADUnifiedListener {
                override fun onADLoaded(ads: List<NativeUnifiedADData>) {
                    // loadData(1) asks for one ad and only the first is shown; a missing ad is
                    // ignored.
                    ads.firstOrNull()?.let { show("youlianghui", it) }
                }

                override fun onNoAD(error: AdError) {}
            }).loadData(1)
            "chuanshanjia" -> loadExpressAd(activity, bean.ad_key, false, {}) { show("chuanshanjia", it) }
        }
    }

    private fun loadExpressAd(activity: Activity, adKey: String, banner: Boolean, fail: () -> Unit, show: (View) -> Unit) {
        // Width 360 and height 0 are passed as the accepted express size; the same slot serves
        // both banner and native requests.
        val slot = AdSlot.Builder().setCodeId(adKey).setExpressViewAcceptedSize(360f, 0f).build()
        val listener = object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) = fail()

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                // An empty result counts as a failure. Only the first ad is rendered, and show
                // gets its view only after rendering succeeds.
                val ad = ads.firstOrNull() ?: return fail()
                ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View, type: Int) {}
                    override fun onAdShow(view: View, type: Int) {}
                    override fun onRenderFail(view: View, msg: String, code: Int) = fail()
                    override fun onRenderSuccess(view: View, width: Float, height: Float) = show(view)
                })
                ad.render()
            }
        }
        val adNative = TTAdManagerHolder.get().createAdNative(activity)
        if (banner) adNative.loadBannerExpressAd(slot, listener) else adNative.loadNativeExpressAd(slot, listener)
    }

    /**
     * Plays the reward video of the function status stands for (see ReadActivity.mStatus); once the reward
     * is verified and the video closed, the view carries the function out.
     */
    override fun loadRewardVideoAD(activity: Activity, anchor: View, status: Int) {
        // status must be 0 to 4, because it indexes REWARD_POSITIONS; for example, 3 gives
        // reward_slot.
        val position = REWARD_POSITIONS[status]
        val bean = if (isShowAd(position)) nextAd(position) else null
        // Shared by this call's listeners: set when the reward is verified and checked on close,
        // so closing early grants nothing.
        var rewarded = false
        // An unknown SDK code or a gated position takes the no-video path.
        when (bean?.adver_code) {
            "youlianghui" -> {
                // lateinit lets the listener refer to the video it belongs to, so the video is
                // shown as soon as it is cached.
                lateinit var video: RewardVideoAD
                video = RewardVideoAD(activity, bean.ad_key, object : RewardVideoADListener {
                    override fun onADLoad() {}
                    override fun onVideoCached() { video.showAD(activity) }
                    override fun onADShow() {}
                    override fun onADExpose() {}
                    override fun onReward(map: Map<String, Any>) { rewarded = true }
                    override fun onADClick() {}
                    override fun onVideoComplete() {}
                    override fun onADClose() { if (rewarded) onRewarded(status) }
                    override fun onError(error: AdError) = noRewardVideo(status)
                })
                video.loadAD()
            }
            "chuanshanjia" -> TTAdManagerHolder.get().createAdNative(activity).loadRewardVideoAd(
                AdSlot.Builder().setCodeId(bean.ad_key).build(), object : TTAdNative.RewardVideoAdListener {
                    override fun onError(code: Int, message: String) = noRewardVideo(status)
                    override fun onRewardVideoCached() {}
                    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                        ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                            override fun onAdShow() {}
                            override fun onAdVideoBarClick() {}
                            override fun onAdClose() { if (rewarded) onRewarded(status) }
                            override fun onVideoComplete() {}
                            override fun onVideoError() {}
                            // A false rewardVerify leaves rewarded false, so closing then grants
                            // nothing.
                            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?,
                                                        errorCode: Int, errorMsg: String?) { rewarded = rewardVerify }
                            override fun onSkippedVideo() {}
                        })
                        ad.showRewardVideoAd(activity)
                    }
                })
            else -> noRewardVideo(status)
        }
    }

    private fun onRewarded(status: Int) {
        // The daily gift is taken: the next one comes after the configured interval.
        if (status == 4) {
            // The interval is in seconds: 1800 sets the next gift to now + 1,800,000 ms, and an
            // interval of 0 stores 0.
            val interval = SharedPreferencesTool.getSharedPreferencesLong("ADS_GIFT_TIME_VIDEO_VALUE", 0)
            SharedPreferencesTool.putSharedPreferences("ADS_GIFT_TIME_VIDEO",
                if (interval == 0L) 0L else System.currentTimeMillis() + interval * 1000)
        }
        mView?.rewardFunction()
    }

    /** No video can play: the ad-free offer is withdrawn, and the gift waits; other functions run free. */
    private fun noRewardVideo(status: Int) {
        // Status 3 withdraws the ad-free offer and 4 does nothing; the download, listen and
        // auto-read functions (0 to 2) run without a video.
        when (status) {
            3 -> mView?.closeFreeVideoAd()
            4 -> {}
            else -> mView?.rewardFunction()
        }
    }

    /** Round robin over the position's ads (pref <POSITION>_POSITION); an ad past its display cap is dropped. */
    private fun nextAd(position: String): AdConfigurationBean? {
        val list = mAdLists.getValue(position)
        val key = position.uppercase() + "_POSITION"
        while (list.isNotEmpty()) {
            // A stored index past the end wraps to 0, and the next index is saved before the cap
            // check. Example: stored 2 with three ads picks index 2 and saves 3. If that ad is
            // capped, it is removed; the next pass finds 3 past the two left and takes index 0.
            val index = SharedPreferencesTool.getSharedPreferencesInt(key, 0).let { if (it < list.size) it else 0 }
            SharedPreferencesTool.putSharedPreferences(key, index + 1)
            val bean = list[index]
            // A capped ad is removed from the live list until the next loadAdConfiguration.
            if (!isAdBeyondNum(bean.ad_key, bean.position, mAdWatchList, mAdWatchDao)) return bean
            list.removeAt(index)
        }
        return null
    }

    /** As MainModel.isShowAd: past the free time after registering, and past the free read time. */
    private fun isShowAd(position: String): Boolean {
        val key = position.uppercase()
        val userTime = SharedPreferencesTool.getSharedPreferencesLong(key + "_USER_TIME", 0L)
        val freeReadTime = SharedPreferencesTool.getSharedPreferencesInt(key + "_FREE_READ_TIME", 0)
        // A zero user time means no free period; otherwise ads start once the clock passes it. A
        // zero free read time means no read-time exemption.
        return (userTime == 0L || System.currentTimeMillis() > userTime) &&
                (freeReadTime == 0 || !ReadTimeUtil.isFreeReadTime(freeReadTime.toLong()))
    }

    /**
     * The array index is the status value passed to loadRewardVideoAD, so the order of entries
     * matters.
     */
    companion object {
        /** The reward position of each ReadActivity.mStatus: download, listen, auto-read, ad-free, daily gift. */
        private val REWARD_POSITIONS = arrayOf("reward_cache", "reward_reading_aloud", "reward_auto_scroll",
            "reward_slot", "reward")
    }
}
