/*
 * Backs the catalogue with a private copy of the chapters and colours each row at bind time, by
 * whether it is the current chapter or already cached. The current chapter is matched by number,
 * not by row, so the list can be shown in either order.
 */
package com.cyveto.baonovel.reader.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cyveto.baonovel.R
import com.cyveto.baonovel.reader.TxtChapter
import com.cyveto.baonovel.reader.util.BookManager

/**
 * The catalogue in the reader's drawer. The chapter being read is orange, cached chapters are dark
 * and chapters still to be fetched are grey.
 */
class CategoryAdapter : BaseAdapter() {

    private var mItems: List<TxtChapter> = ArrayList()
    private var mCurrentPos = -1

    /** Marks the chapter at this position of the book (not of the possibly reversed list). */
    fun setChapter(pos: Int) {
        mCurrentPos = pos
        notifyDataSetChanged()
    }

    fun refreshItems(items: List<TxtChapter>) {
        // Copied so later changes to the caller's list do not reach the rows without a notify.
        mItems = ArrayList(items)
        notifyDataSetChanged()
    }

    fun getItems(): List<TxtChapter> = mItems

    override fun getCount(): Int = mItems.size

    override fun getItem(position: Int): TxtChapter = mItems[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView as TextView?
            ?: LayoutInflater.from(parent.context).inflate(R.layout.reader_adapter_category, parent, false) as TextView
        val chapter = mItems[position]
        view.text = chapter.title
        val color = when {
            // The chapter number is 1-based text, so position 4 matches chapterId "5".
            chapter.chapterId == (mCurrentPos + 1).toString() -> R.color.color_orange_500
            BookManager.isChapterCached(chapter.bookId, chapter.title) -> R.color.color_black_33
            else -> R.color.color_gray_cc
        }
        view.setTextColor(ContextCompat.getColor(parent.context, color))
        return view
    }
}
