/*
 * Shows a dialog where the reader picks one or more chapter problem categories and submits them
 * for a book and chapter. onCreateDialog inflates the layout and builds an AlertDialog through
 * createDialog, then initView puts the fixed list of six options into a two-column grid, where
 * each tap toggles that option's isSelect. The confirm button collects the selected opinionIds and
 * passes them, with mBookId and mChapterId, to chapterFeedback. That method posts the request on
 * the IO scheduler and delivers the result on the main thread. The book and chapter ids survive
 * recreation through the saved-state keys BOOK_ID and CHAPTER_ID.
 */
package com.cyveto.baonovel.reader.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.bookcase.api.bean.ChapterFeedbackRequest
import com.cyveto.baonovel.reader.adapter.FeedbackAdapter
import com.cyveto.baonovel.reader.bean.FeedbackBean
import com.cyveto.baonovel.utils.ToastUtil
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import com.cyveto.baonovel.utils.setGridRecyclerView
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 反馈章节问题对话框
 */
class FeedbackDialog(mBookId: Int = 0, mChapterId: Int = 0) : DialogFragment(), View.OnClickListener {

    private lateinit var dialogView: View
    private var dialog: AlertDialog? = null
    private lateinit var mFeedbackAdapter: FeedbackAdapter

    /**
     * Mutable so onCreate can overwrite it from saved state; it is sent as book_id when feedback
     * is confirmed.
     */
    var mBookId: Int = mBookId
    var mChapterId: Int = mChapterId
    private var mContext: Context? = null

    /**
     * Fixed options: the first number of each FeedbackBean is the opinionId sent as a report type,
     * and the flag is its selection state, which starts false for every option.
     */
    private val mFeedbackList = mutableListOf(
        FeedbackBean(1, "内容加载失败", false),
        FeedbackBean(2, "乱码错字", false),
        FeedbackBean(3, "内容缺失或空白", false),
        FeedbackBean(4, "排版混乱", false),
        FeedbackBean(5, "内容与标题不符", false),
        FeedbackBean(6, "章节重复", false)
    )

    /**
     * The no-arg constructor the system recreates this dialog with gives 0 ids; the saved ones are
     * restored here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt falls back to the current value when a key is absent, so a bundle without these
        // keys leaves the constructor ids unchanged.
        savedInstanceState?.let {
            mBookId = it.getInt("BOOK_ID", mBookId)
            mChapterId = it.getInt("CHAPTER_ID", mChapterId)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("BOOK_ID", mBookId)
        outState.putInt("CHAPTER_ID", mChapterId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // mContext is used with !! in initView and createDialog, so both must run after this
        // assignment.
        mContext = activity
        dialogView = LayoutInflater.from(activity).inflate(R.layout.reader_window_feedback, null)
        dialog = createDialog(mContext, dialogView)
        // initView reads dialogView and mContext, so it has to come after both are set.
        initView()
        return dialog!!
    }

    private fun initView() {
        val rvFeedback: RecyclerView = dialogView.findViewById(com.bige.lansejd.R.id.rvFeedback)
        val tvDialogCancel: TextView = dialogView.findViewById(R.id.tvDialogCancel)
        val tvDialogSure: TextView = dialogView.findViewById(R.id.tvDialogSure)

        tvDialogCancel.setOnClickListener(this)
        tvDialogSure.setOnClickListener(this)

        mFeedbackAdapter = FeedbackAdapter(mContext!!)
        // Two columns: the six options form three rows.
        rvFeedback.setGridRecyclerView(mContext!!, mFeedbackAdapter, 2)
        mFeedbackAdapter.setData(mFeedbackList)

        mFeedbackAdapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<FeedbackBean> {
            override fun onItemClick(item: FeedbackBean, position: Int) {
                // Each tap flips only the tapped option, so several can be selected at once, and
                // notifyItemChanged redraws only that cell.
                item.isSelect = !item.isSelect
                mFeedbackAdapter.notifyItemChanged(position)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvDialogCancel -> dismiss()
            R.id.tvDialogSure -> {
                val selectList = mutableListOf<Int>()
                // Selected ids are collected in list order; for example, with options 2 and 5
                // selected, selectList is [2, 5].
                for (item in mFeedbackAdapter.dataList) {
                    if (item.isSelect) {
                        selectList.add(item.opinionId)
                    }
                }
                // With nothing selected, only a prompt is shown and the dialog stays open without
                // sending anything.
                if (selectList.isEmpty()) {
                    ToastUtil.showShort("请选择反馈的内容")
                    return
                }
                // chapterFeedback returns right after subscribing, so the toast, reset and dismiss
                // below run without waiting for the server response.
                chapterFeedback(mBookId, mChapterId, selectList)
                ToastUtil.showShort("反馈成功")
                // Clearing every flag means a reopened instance of this dialog starts with nothing
                // selected.
                for (item in mFeedbackAdapter.dataList) {
                    item.isSelect = false
                }
                mFeedbackAdapter.notifyDataSetChanged()
                dismiss()
            }
        }
    }

    /**
     * 章节反馈
     */
    fun chapterFeedback(book_id: Int, chapter_id: Int, report_type: List<Int>) {
        val chapterFeedbackRequest = ChapterFeedbackRequest().apply {
            this.book_id = book_id
            this.chapter_id = chapter_id
            this.report_type = report_type
        }

        // The call runs on an IO thread with callbacks on the main thread; an error only prints
        // its stack trace, and success does nothing further.
        RetrofitApi.BOOKCASE_API.chapterFeedback(chapterFeedbackRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    override fun onSuccess(response: BaseResponse) {
                    }
                })
    }

    /**
     * Wraps the inflated view in a centred AlertDialog that touches outside it do not close, with
     * the background drawable applied and zero padding on the decor view.
     */
    private fun createDialog(mContext: Context?, dialogView: View): AlertDialog {
        val builder = AlertDialog.Builder(mContext!!)
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.window?.let {
            it.setGravity(Gravity.CENTER)
            dialog.setCanceledOnTouchOutside(false)
            it.setBackgroundDrawableResource(R.drawable.dialog_norma_bg)
            it.decorView.setPadding(0, 0, 0, 0)
        }
        return dialog
    }


    fun showDialogByDefaultTag(manager: FragmentManager) {
        // Every call uses the same fixed tag.
        show(manager, "CommentDialogFragment")
    }

    /**
     * Shows only when not already added, visible or being removed. Any earlier transaction holding
     * this fragment is removed first, and exceptions from that step are printed and ignored. The
     * add is committed with commitAllowingStateLoss, so it still goes through after the host has
     * saved its state.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        if (!isAdded && !isVisible && !isRemoving) {
            try {
                manager.beginTransaction().remove(this).commit()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        //Fragment做DialogFragment用时,需要在onStart()方法中为自己设置LayoutParams
        if (isNeedWidthFullScreen()) {
            val window = getDialog()!!.window
            if (window != null) {
                //设置背景
                window.setBackgroundDrawableResource(R.drawable.dialog_norma_bg)
                val layoutParams = window.attributes
                layoutParams.gravity = Gravity.BOTTOM
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

                window.attributes = layoutParams
            }
        }
    }

    protected fun isNeedWidthFullScreen(): Boolean {
        return false
    }
}
