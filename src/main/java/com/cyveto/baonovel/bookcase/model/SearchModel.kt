/*
 * Manages the search screen's keyword history and its three network requests for an ISearchView.
 * loadRoom must run first: it reads the saved history from SharedPreferences, keeps at most the
 * eight newest entries in mHistoryStr and shows each as a clickable label. addHistory later
 * appends to that same string and writes it back, and showClearDialog empties it. The search,
 * recommendation and keyword-list requests each run on the IO scheduler and report on the main
 * thread. They tag the response with responseName, so that the view's single
 * onlineSuccess/onlineError pair can tell the three apart.
 */
package com.cyveto.baonovel.bookcase.model

import android.content.Context
import android.widget.TextView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.conversionDp2px
import com.cyveto.baonovel.utils.getResourcesColor
import com.cyveto.baonovel.utils.hideKeyboard
import com.cyveto.baonovel.utils.retrofit.APP_VERSION_NAME
import com.cyveto.baonovel.utils.retrofit.BASE_FILE_URL
import com.cyveto.baonovel.utils.retrofit.CHANNEL
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import com.cyveto.baonovel.utils.widget.CommonPopupWindow
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SearchModel(var iView: ISearchView) {
    /**
     * Comma-separated history with a trailing comma, oldest first, for example "a,b,c,". It is
     * rebuilt by loadRoom and extended by addHistory.
     */
    private var mHistoryStr: String = ""
    private var mBookName = ""
    private var isHistory = false

    fun loadRoom() {
        // Saved default keyword; search falls back to it when the input is empty.
        mBookName = SharedPreferencesTool.getSharedPreferencesString("SEARCH_CONTENT") ?: ""
        val userSearchHistory = SharedPreferencesTool.getSharedPreferencesString("USER_SEARCH_HISTORY")
        if (userSearchHistory.isNullOrEmpty()) {
            iView.setHistoryGone()
        } else {
            // Reversed so the newest entries come first. For a stored "a,b,c", labels are added
            // for c, b and then a.
            val split = userSearchHistory.split(",").reversed()
            var index = 0
            for (item in split) {
                // Stops after eight entries. Older ones are dropped from mHistoryStr, so the next
                // addHistory saves only these eight plus the new one.
                if (index == 8) {
                    break
                }
                // Prepending restores the stored order. c gives "c,", then b gives "b,c,", then a
                // gives "a,b,c,".
                mHistoryStr = "$item,$mHistoryStr"
                val historyBuildLabel = historyBuildLabel(item)
                historyBuildLabel.setOnClickListener {
                    searchResult(historyBuildLabel.text.toString())
                }
                iView.setFlowSearchHistory(historyBuildLabel, -1)
                index++
            }
        }
    }

    /**
     * Searches the first page for a keyword that is not recorded again, such as a history label or
     * the default name, and copies it into the input.
     */
    fun searchResult(key: String) {
        isHistory = true
        hideKeyboard(MyApp.sMyApplication)
        getSearchList(key, 1)
        iView.setEtSearch(key)
    }

    fun search(searchStr: String) {
        hideKeyboard(MyApp.sMyApplication)
        // An empty input searches the default name without adding it to the history.
        if (searchStr.isEmpty()) {
            searchResult(mBookName)
        } else {
            getSearchList(searchStr, 1)
            addHistory(searchStr)
        }
    }

    fun addHistory(content: String) {
        // An exact match against the stored entries: if "abc" is stored, "ab" is still added.
        if (!mHistoryStr.split(",").contains(content)) {
            // Appending keeps the trailing comma. The saved copy drops that last character, so the
            // stored value has no trailing comma.
            mHistoryStr += "$content,"
            val historyBuildLabel = historyBuildLabel(content)
            historyBuildLabel.setOnClickListener {
                searchResult(historyBuildLabel.text.toString())
            }
            iView.setFlowSearchHistory(historyBuildLabel, 0)
            SharedPreferencesTool.putSharedPreferences("USER_SEARCH_HISTORY", mHistoryStr.subSequence(0, mHistoryStr.length - 1))
        }
    }


    fun showClearDialog(context: Context, textView: TextView) {
        CommonPopupWindow(context, "清除搜索记录", "确认清除全部搜索记录吗？", true) {
            // Runs only when the popup is confirmed, clearing both the in-memory string and the
            // stored preference.
            mHistoryStr = ""
            SharedPreferencesTool.putSharedPreferences("USER_SEARCH_HISTORY", "")
            iView.setHistoryGone()
        }.showAsDropDown(textView.rootView)
    }

    //历史搜索关键字
    private fun historyBuildLabel(name: String): TextView {
        val historyBuildLabel = TextView(MyApp.sMyApplication)
        historyBuildLabel.text = name
        historyBuildLabel.textSize = 12f
        historyBuildLabel.setPadding(
            conversionDp2px(13f).toInt(),
            conversionDp2px(6f).toInt(),
            conversionDp2px(13f).toInt(),
            conversionDp2px(6f).toInt()
        )
        historyBuildLabel.setTextColor(getResourcesColor(R.color.color_black_33))
        historyBuildLabel.setBackgroundResource(R.drawable.app_gray_bg_radius_15dp)
        return historyBuildLabel
    }

    fun getRecommend() {
        // The JSON file path is built from the file base URL, the app version name and the
        // channel.
        val url = "${BASE_FILE_URL}zyxs/v2/book/bigelansejdxs-$APP_VERSION_NAME-$CHANNEL-topsearch.json"
        RetrofitApi.BOOKCASE_API.getRecommend(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(data: BaseResponse) {
                    // Tags the response so the view's shared callbacks know which request it
                    // answers.
                    data.responseName = "getRecommend"
                    // A code of 0 means success. Any other code goes to onlineError, and transport
                    // or parse failures go to onlineFailure.
                    if (data.code == 0) {
                        iView.onlineSuccess(data)
                    } else {
                        iView.onlineError(data)
                    }
                }

                override fun onError(e: Throwable) {
                    iView.onlineFailure(e)
                }

            })
    }

    fun getSearchList(k: String, page: Int) {
        // Requests page `page` with 20 results per page for keyword k.
        RetrofitApi.BOOKCASE_API.getSearchList(k, 20, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(data: BaseResponse) {
                    data.responseName = "getSearchList"
                    if (data.code == 0) {
                        iView.onlineSuccess(data)
                    } else {
                        iView.onlineError(data)
                    }
                }

                override fun onError(e: Throwable) {
                    iView.onlineFailure(e)
                }

            })
    }


    fun getSearchKeyList(k: String, page: Int) {
        // Same flow as getSearchList, but on the keyword-list endpoint and tagged
        // "getSearchKeyList".
        RetrofitApi.BOOKCASE_API.getSearchKeyList(k, 20, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<BaseResponse> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onSuccess(data: BaseResponse) {
                    data.responseName = "getSearchKeyList"
                    if (data.code == 0) {
                        iView.onlineSuccess(data)
                    } else {
                        iView.onlineError(data)
                    }
                }

                override fun onError(e: Throwable) {
                    iView.onlineFailure(e)
                }
            })
    }

}
