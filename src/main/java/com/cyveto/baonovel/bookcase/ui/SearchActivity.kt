/*
 * Runs the search screen: on start it loads hot recommendations and saved history, it asks for
 * keyword suggestions as the user types, and it runs a full search from the keyboard's search key
 * or the right-hand button. A tap on any list item opens the book's details. SearchModel gets this
 * activity as its ISearchView. Network replies come back through onlineSuccess, routed by
 * responseName, and the model updates the history views through setEtSearch, setFlowSearchHistory
 * and setHistoryGone. The label of tvCancel also serves as state: clickView reads it to choose
 * between closing the screen and searching.
 */
package com.cyveto.baonovel.bookcase.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseActivity
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.bookcase.adapter.HotSearchAdapter
import com.cyveto.baonovel.bookcase.adapter.SearchAdapter
import com.cyveto.baonovel.bookcase.adapter.SearchResultAdapter
import com.cyveto.baonovel.bookcase.api.bean.SearchRecommendResponse
import com.cyveto.baonovel.bookcase.api.bean.SearchResultKeyResponse
import com.cyveto.baonovel.bookcase.api.bean.SearchResultResponse
import com.cyveto.baonovel.bookcase.model.ISearchView
import com.cyveto.baonovel.bookcase.model.SearchModel
import com.cyveto.baonovel.library.ui.BookDetailsActivity
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.utils.hideKeyboard
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.cyveto.baonovel.utils.setVisible
import com.cyveto.baonovel.utils.Des3Util
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.bookcase_activity_search.*

/**
 * 搜索页
 */
class SearchActivity: BaseActivity(), ISearchView {
    private lateinit var mSearchAdapter: SearchAdapter
    private lateinit var mHotSearchAdapter: HotSearchAdapter
    private lateinit var mSearchResultAdapter: SearchResultAdapter
    // Built with this activity as its view, so the model's callbacks land in the override methods
    // below.
    private var mModel = SearchModel(this)

    //是否搜到结果
    private var isHaveBook = false
    // Book name saved under the preference key "SEARCH_CONTENT", or empty when absent. It is shown
    // as the hint and searched for when the user submits empty text.
    private var mBookName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bookcase_activity_search)

        mBookName = SharedPreferencesTool.getSharedPreferencesString("SEARCH_CONTENT") ?: ""
        etSearch.hint = mBookName

        // The recommendation reply is handled under "getRecommend" in onlineSuccess and fills the
        // hot-search list.
        mModel.getRecommend()
        mModel.loadRoom()
        
        mSearchAdapter = SearchAdapter(this)
        rvSearch.setVerticalLinearRecyclerView(this, mSearchAdapter)
        // Tapping a suggestion adds its book name to history, then opens details with the book id
        // under the extra "BOOK_ID".
        mSearchAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<SearchResultKeyResponse.DataDTO> {
            override fun onItemClick(item: SearchResultKeyResponse.DataDTO, position: Int) {
                mModel.addHistory(item.book_name)
                val intent = Intent(this@SearchActivity, BookDetailsActivity::class.java)
                intent.putExtra("BOOK_ID", item.book_id)
                startActivity(intent)
            }
        })

        mHotSearchAdapter = HotSearchAdapter(this)
        rvHotSearch.setVerticalLinearRecyclerView(this, mHotSearchAdapter)
        mHotSearchAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<SearchRecommendResponse> {
            override fun onItemClick(item: SearchRecommendResponse, position: Int) {
                mModel.addHistory(item.book_name)
                val intent = Intent(this@SearchActivity, BookDetailsActivity::class.java)
                intent.putExtra("BOOK_ID", item.book_id)
                startActivity(intent)
            }
        })

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each change that leaves text in the field sends one suggestion request for page 1,
            // so a typed word of five letters makes five requests. Emptying the field turns the
            // button back to "取消" and hides the clear icon.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString()
                if (str.isEmpty()) {
                    tvCancel.text = "取消"
                    ivClose.visibility = View.INVISIBLE
                } else {
                    tvCancel.text = "搜索"
                    ivClose.visibility = View.VISIBLE
                    mModel.getSearchKeyList(str, 1)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed with true; any other action returns false and
                // keeps its default handling.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val text = etSearch.text.toString()
                    // 输入为空时使用提示中的书名搜索
                    if (text.isNullOrEmpty()) {
                        // This setText also fires onTextChanged, which sends a suggestion request
                        // for the hint name and switches the button to "搜索". The next line reads
                        // the text again, so the search uses that name.
                        etSearch.setText(mBookName)
                    }
                    mModel.search(etSearch.text.toString())
                    true
                } else {
                    false
                }
            }
        })

        mSearchResultAdapter = SearchResultAdapter(this)
        rvSearchResult.setVerticalLinearRecyclerView(this, mSearchResultAdapter)
        // Unlike suggestion and hot-search taps, a tap on a result opens details without adding to
        // history.
        mSearchResultAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<SearchResultResponse.SearchResultDTO.BookDTO> {
            override fun onItemClick(item: SearchResultResponse.SearchResultDTO.BookDTO, position: Int) {
                val intent = Intent(this@SearchActivity, BookDetailsActivity::class.java)
                intent.putExtra("BOOK_ID", item.book_id)
                startActivity(intent)
            }
        })

        ivClose.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        tvClearRecord.setOnClickListener(this)
    }

    override fun clickView(v: View) {
        when (v.id) {
            com.bige.lansejd.R.id.ivClose -> {
                hideKeyboard(MyApp.sMyApplication)
                // Clearing the text goes through onTextChanged with empty input and resets the
                // button to "取消". The suggestion list is emptied and the result panel hidden.
                etSearch.setText("")
                mSearchAdapter.dataList.clear()
                mSearchAdapter.notifyDataSetChanged()
                clMatching.setVisible(false)
            }

            com.bige.lansejd.R.id.tvCancel -> {
                // The button's current label decides the action: "取消" closes the screen, and any
                // other label searches the current text.
                if (tvCancel.text == "取消") {
                    finish()
                } else {
                    mModel.search(etSearch.text.toString())
                }
            }

            com.bige.lansejd.R.id.tvClearRecord -> {
                mModel.showClearDialog(this, tvClearRecord)
            }
        }
    }

    override fun onlineSuccess(json: BaseResponse) {
        when(json.responseName) {
            "getRecommend" -> {
                json as Des3Bean
                // The encoded payload is decoded first, then Gson parses it as a list. An empty or
                // missing list leaves the hot list as it was.
                val result = Des3Util.decode(json.data)
                val type = object : TypeToken<List<SearchRecommendResponse>>(){}.type
                val data: List<SearchRecommendResponse> = Gson().fromJson(result, type)
                if (!data.isNullOrEmpty()) {
                    mHotSearchAdapter.setData(data)
                }
            }

            "getSearchList" -> {
                json as SearchResultResponse
                // A reply with no data returns early and keeps the previous results on screen.
                json.data ?: return
                isHaveBook = !json.data?.book.isNullOrEmpty()
                json.data?.let {
                    mSearchResultAdapter.dataList.clear()
                    // Matched books come first, followed by recommendations. For example, 2 books
                    // and 3 recommendations give 5 rows with tvMatching hidden, while 0 books and
                    // 3 recommendations give 3 rows with tvMatching shown.
                    mSearchResultAdapter.dataList.addAll(it.book)
                    mSearchResultAdapter.dataList.addAll(it.recommend)
                    mSearchResultAdapter.notifyDataSetChanged()
                    // Suggestions are cleared so that only the full results stay visible after a
                    // search.
                    mSearchAdapter.dataList.clear()
                    mSearchAdapter.notifyDataSetChanged()
                    if (isHaveBook) {
                        clMatching.setVisible(true)
                        tvMatching.setVisible(false)
                    } else {
                        clMatching.setVisible(true)
                        tvMatching.setVisible(true)
                    }
                }
            }

            "getSearchKeyList" -> {
                json as SearchResultKeyResponse
                json.data ?: return
                json.data?.let {
                    mSearchAdapter.dataList.clear()
                    // The suggestion list is fully replaced by the latest reply rather than added
                    // to.
                    mSearchAdapter.dataList.addAll(it)
                    mSearchAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    // Error replies are ignored, so every list keeps its previous contents.
    override fun onlineError(json: BaseResponse) {

    }

    // Transport failures are also ignored, with no message to the user.
    override fun onlineFailure(e: Throwable) {

    }

    // Setting the text fires onTextChanged, which sends a suggestion request for the chosen key.
    override fun setEtSearch(key: String) {
        etSearch.setText(key)
    }

    override fun setFlowSearchHistory(textView: TextView, position: Int) {
        // Position -1 appends the chip at the end without touching visibility. Any other position
        // inserts it at that index and reveals the history block with its header and clear button.
        if (position != -1) {
            flowSearchHistory.setVisible(true)
            tvClearRecord.setVisible(true)
            tvHotHistory.setVisible(true)
            flowSearchHistory.addView(textView, position)
        } else {
            flowSearchHistory.addView(textView)
        }
    }

    override fun setHistoryGone() {
        // Removes every history chip and hides the block, reversing what setFlowSearchHistory
        // shows.
        flowSearchHistory.removeAllViews()
        flowSearchHistory.setVisible(false)
        tvClearRecord.setVisible(false)
        tvHotHistory.setVisible(false)
    }
}
