/*
 * Builds a plain-text summary of the remote app configuration, the ad settings and local ad
 * display counts, and hands it to the view. initAdWatchDao has to run first: it loads the ad-watch
 * records from the Room database and then starts the configuration and ad requests together. Each
 * success callback appends its lines to the shared mConfigurationStr on the main thread, so the
 * order of the two sections depends on which response arrives first. showConfiguration passes the
 * accumulated text to the view only after repeated calls. getProtocol is independent and reports
 * to the view's online callbacks instead.
 */
package com.cyveto.baonovel.mine.model

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.room.AdWatchBean
import com.cyveto.baonovel.room.AdWatchDao
import com.cyveto.baonovel.room.BookDatabase
import com.cyveto.baonovel.start.api.bean.AdResponse
import com.cyveto.baonovel.start.api.bean.NovelConfigurationResponse
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.decodeResponse
import com.cyveto.baonovel.utils.retrofit.APP_VERSION_NAME
import com.cyveto.baonovel.utils.retrofit.BASE_FILE_URL
import com.cyveto.baonovel.utils.retrofit.CHANNEL
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SettingModel(var iView: ISettingView) {
    /**
     * Counts showConfiguration calls and is never reset.
     */
    private var count = 0
    /**
     * Both request callbacks append to this string and nothing clears it, so calling
     * initAdWatchDao again appends a second copy of every section.
     */
    private var mConfigurationStr = ""
    private var mAdWatchDao: AdWatchDao? = null
    /**
     * Snapshot of the ad-watch records taken at init; it stays null when the database or the DAO
     * is null, and then getAdStr adds no display counts.
     */
    private var mAdWatchList: MutableList<AdWatchBean>? = null

    /* 初始化广告播放次数Dao */
    fun initAdWatchDao() {
        mAdWatchDao = BookDatabase.bookDatabase?.adWatchDao()
        // The records are loaded before the requests start so that getAdStr can find display
        // counts by the time the ad response is parsed.
        mAdWatchList = mAdWatchDao?.allAdWatch?.toMutableList()

        getNovelConfiguration()
        getAd()
    }

    //获取小说协议
    fun getProtocol() {
        RetrofitApi.START_API.getProtocol()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSuccess(t: BaseResponse) {
                    // Tags the response with the request name before it is passed to the view.
                    t.responseName = "getProtocol"
                    // Code 0 goes to onlineSuccess and any other server code goes to onlineError;
                    // transport or parse failures arrive in onError and go to onlineFailure.
                    if (t.code == 0) {
                        iView.onlineSuccess(t)
                    } else {
                        iView.onlineError(t)
                    }

                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onError(e: Throwable) {
                    iView.onlineFailure(e)
                }
            })
    }

    //获取广告信息
    fun getAd() {
        // The file name embeds the app version and the channel, so each build and channel fetches
        // its own ad file.
        var url = BASE_FILE_URL +"zyxs/v2/ad/bigelansejdxs-"+ APP_VERSION_NAME +"-"+ CHANNEL +".json"

        RetrofitApi.START_API.getAd(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSuccess(t: BaseResponse) {
                    t.responseName = "getAd"
                    if (t.code == 0) {
                        // When adver or position is null, that part of the summary is skipped;
                        // neither part stops the other.
                        val response = decodeResponse(t, AdResponse::class.java) as AdResponse

                        response?.adver?.let {
                            it.youlianghui?.let {
                                mConfigurationStr += "优量汇app_id:  ${it.app_id}\n"
                            }
                            it.chuanshanjia?.let {
                                mConfigurationStr += "穿山甲app_id:  ${it.app_id}\n"
                            }
                            it.gromore?.let {
                                mConfigurationStr += "聚合app_id:  ${it.app_id}\n"
                                mConfigurationStr += "聚合rit_id:  ${it.rit}\n\n"
                            }

                        }

                        response?.position?.let {

                            // The index is reset to 0 before every ad position, so numbering
                            // restarts per section: two splash entries are titled 1 and 2, and the
                            // first banner entry is titled 1 again.
                            var index = 0
                            it.splash?.ad_list?.let {
                                if (it.isNotEmpty()) {
                                    for (item in it) {
                                        mConfigurationStr += getAdStr(item, "开屏广告 ${++index}")
                                    }
                                }
                            }
                            index = 0
                            it.banner?.ad_list?.let {
                                if (it.isNotEmpty()) {
                                    for (item in it) {
                                        mConfigurationStr += getAdStr(item, "banner广告 ${++index}")
                                    }
                                }
                            }
                            index = 0
                            it.reward?.ad_list?.let {
                                if (it.isNotEmpty()) {
                                    for (item in it) {
                                        mConfigurationStr += getAdStr(item, "激励广告 ${++index}")
                                    }
                                }
                            }
                            index = 0
                            it.slot?.ad_list?.let {
                                if (it.isNotEmpty()) {
                                    for (item in it) {
                                        mConfigurationStr += getAdStr(item, "消息流广告 ${++index}")
                                    }
                                }
                            }
                            index = 0
                            it.interstitial?.ad_list?.let {
                                if (it.isNotEmpty()) {
                                    for (item in it) {
                                        mConfigurationStr += getAdStr(item, "插屏广告 ${++index}")
                                    }
                                }
                            }
                            index = 0
                            it.reward_reading_aloud?.ad_list?.let {
                                if (it.isNotEmpty()) {
                                    for (item in it) {
                                        mConfigurationStr += getAdStr(item, "听书激励广告 ${++index}")
                                    }
                                }
                            }
                            index = 0
                            it.reward_auto_scroll?.ad_list?.let {
                                if (it.isNotEmpty()) {
                                    for (item in it) {
                                        mConfigurationStr += getAdStr(item, "自动阅读激励广告 ${++index}")
                                    }
                                }
                            }
                            index = 0
                            it.reward_cache?.ad_list?.let {
                                if (it.isNotEmpty()) {
                                    for (item in it) {
                                        mConfigurationStr += getAdStr(item, "下载小说激励广告 ${++index}")
                                    }
                                }
                            }
                            index = 0
                            it.reward_slot?.ad_list?.let {
                                if (it.isNotEmpty()) {
                                    for (item in it) {
                                        mConfigurationStr += getAdStr(item, "信息流免打扰广告 ${++index}")
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Errors are swallowed, so a failed ad request just leaves the ad section out of
                // the text.
                override fun onError(e: Throwable) {
                }
            })
    }

    //获取配置信息
    fun getNovelConfiguration() {
        // Built the same way as the ad URL, from the version and the channel.
        var url = BASE_FILE_URL +"zyxs/v2/conf/init-bigelansejdxs-"+ APP_VERSION_NAME +"-"+ CHANNEL +".json"

        RetrofitApi.START_API.getNovelConfiguration(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSuccess(t: BaseResponse) {
                    t.responseName = "getNovelConfiguration"
                    if (t.code == 0) {
                        val response =
                            decodeResponse(t, NovelConfigurationResponse::class.java) as NovelConfigurationResponse
                        response?.let {
                            // The stored read time defaults to 0 when nothing has been saved.
                            val readTime =
                                SharedPreferencesTool.getSharedPreferencesLong(
                                    "USER_READ_TIME",
                                    0L
                                )

                            val createTime =
                                SharedPreferencesTool.getSharedPreferencesString("USER_CREATE_TIME")
                            mConfigurationStr += "注册时间:  $createTime\n"
                            mConfigurationStr += "阅读时间:  ${readTime}\n"

                            mConfigurationStr += "倒霉时刻版本:  ${it.ads_gift_diy_version}\n"
                            mConfigurationStr += "倒霉显示:  ${it.ads_gift_time_video_show}\n"
                            mConfigurationStr += "倒霉间隔:  ${it.ads_gift_time_video}\n"

                            mConfigurationStr += "信息流页数间隔:  ${it.ads_xxl_pages}\n"

                            mConfigurationStr += "渠道:  ${CHANNEL}\n"
                            mConfigurationStr += "appid:  bigelansejdxs\n"

                            // The blank line separates the configuration block from the ad blocks
                            // that may follow.
                            mConfigurationStr += "开屏秒数间隔:  ${it.ad_switch_interval}\n\n"
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Failures are ignored, so the configuration block is missing from the text and no
                // error reaches the view.
                override fun onError(e: Throwable) {
                }
            })
    }


    /* 获取广告信息文字 */
    private fun getAdStr(item: AdResponse.AdListDTO, title: String): String {
        // Formats one ad entry as text; only the display count depends on local data, and every
        // other field is copied straight from the entry.
        var str = ""
        str += "$title -> "
        str += "新用户免广告时长:  ${item.new_user_ignore}\n"
        str += "新用户免广告阅读时长:  ${item.read_time_ignore}\n"

        str += "广告开始结束时间:  ${item.start_time} -- ${item.end_time}\n"
        str += "广告每天开始结束时间:  ${item.start_effect_time} -- ${item.end_effect_time}\n"

        str += "更新时间:  ${item.update_time}\n"
        str += "广告类型:  ${item.adver_code}\n"
        str += "广告显示总次数:  ${item.display_num}\n"

        // When no record matches the ad_key, or the list is null or empty, the block ends with a
        // single newline, so the next block follows without a blank line.
        mAdWatchList?.let {
            if (it.isNotEmpty()) {
                // only the first record with the same ad_key is shown
                for (adWatch in it) {
                    if (item.ad_key == adWatch.ad_key) {
                        str += "广告已显示次数:  ${adWatch.ad_display_num}\n\n"
                        break
                    }
                }
            }
        }
        return str
    }


    /* 展示配置 */
    fun showConfiguration() {
        // The first five calls do nothing, and the sixth and every later call pass the current
        // text. If the requests are still pending, the text may be partial or empty.
        count++
        if (count > 5) {
            iView.setConfiguration(mConfigurationStr)
        }
    }

}
