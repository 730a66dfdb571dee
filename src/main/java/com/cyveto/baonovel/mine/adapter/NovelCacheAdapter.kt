/*
 * Lists NovelCacheBean rows from the base adapter's dataList and wires each row's delete button. A
 * delete removes the book's cache directory, then its database row, then the list item, in that
 * order. An owner registers through setINovelCacheAdapter to hear when the list has become empty,
 * for example to show an empty state.
 */
package com.cyveto.baonovel.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.reader.util.Constant
import com.cyveto.baonovel.room.BookDatabase
import com.cyveto.baonovel.room.NovelCacheBean
import com.cyveto.baonovel.utils.GlideUtil
import com.cyveto.baonovel.utils.deleteDirectory

/**
 * Cached books: cover, name, author and a delete button that removes that book's cached chapters
 * and its row; dataEmpty() tells when the last one is gone.
 */
class NovelCacheAdapter(context: Context) : BaseRecyclerViewAdapter<NovelCacheBean, NovelCacheAdapter.ViewHolder>(context) {

    interface INovelCacheAdapter {
        fun dataEmpty()
    }

    /**
     * It stays null until setINovelCacheAdapter is called; with no listener the empty signal is
     * skipped.
     */
    private var mINovelCacheAdapter: INovelCacheAdapter? = null

    fun setINovelCacheAdapter(listener: INovelCacheAdapter) {
        mINovelCacheAdapter = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_novel_cache, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = dataList[position]
        val itemView = holder.itemView
        GlideUtil.loadImage(bean.book_cover, itemView.findViewById(R.id.ivBookCover))
        itemView.findViewById<TextView>(R.id.tvBookName).text = bean.book_name
        itemView.findViewById<TextView>(R.id.tvBookAuthor).text = bean.author_name
        itemView.findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            // The position is looked up when the button is clicked, not when the row was bound,
            // because earlier deletions shift later items; a second tap on a row already removed
            // finds -1 and does nothing.
            val index = dataList.indexOf(bean)
            if (index < 0) return@setOnClickListener
            // The cache folder path is BOOK_CACHE_PATH followed directly by the book id.
            Constant.BOOK_CACHE_PATH.plus(bean.book_id).deleteDirectory()
            BookDatabase.getBookDatabase().novelCacheDao().deleteNovelCache(bean)
            dataList.removeAt(index)
            // notifyItemRemoved updates only that row, so the other rows stay bound.
            notifyItemRemoved(index)
            // The listener fires only on the deletion that removes the last row.
            if (dataList.isEmpty()) mINovelCacheAdapter?.dataEmpty()
        }
    }
}
