package com.cyveto.baonovel.bookcase.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.reader.bean.CollBookBean
import com.cyveto.baonovel.reader.ui.ReadActivity
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.utils.GlideUtil

/**
 * A bar over the bottom of the bookcase list offering to go on reading the last book, at the
 * chapter it was left at (as the bookcase opens it).
 */
class ContinueReadPopupWindow : PopupWindow() {

    fun showContinueReadDialog(context: Context, rootView: View, bookcaseBean: BookcaseBean) {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_continue_read, null)
        GlideUtil.loadImage(bookcaseBean.book_cover, view.findViewById(R.id.ivBookCover))
        view.findViewById<TextView>(R.id.tvBookName).text = bookcaseBean.book_name
        view.findViewById<TextView>(R.id.tvBookRead).text =
            if (bookcaseBean.read_chapter_name.isNullOrEmpty()) "未读" else "上次读到: ${bookcaseBean.read_chapter_name}"
        view.findViewById<View>(R.id.ivClose).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.tvContinueRead).setOnClickListener {
            dismiss()
            ReadActivity.startActivity(context, bookcaseBean.toCollBookBean(), bookcaseBean.chapter_id?.toIntOrNull() ?: 0)
        }
        width = rootView.width
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = view
        isOutsideTouchable = true
        setBackgroundDrawable(BitmapDrawable())
        view.measure(
            View.MeasureSpec.makeMeasureSpec(rootView.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        showAsDropDown(rootView, 0, -view.measuredHeight)
    }
}

/** The reader's book for a shelf row, as BookcaseFragment.toReadActivity builds it. */
fun BookcaseBean.toCollBookBean(): CollBookBean = CollBookBean().also { bean ->
    bean._id = book_id
    bean.title = book_name
    bean.author = author_name
    bean.shortIntro = book_brief
    bean.cover = book_cover
    bean.latelyFollower = 5000
    bean.retentionRatio = 22.87
    bean.updated = update_time
    bean.chaptersCount = chapter_count.toIntOrNull() ?: 0
    bean.lastChapter = chapter_new_name
}
