/*
 * Binds book entries from a search response into rows of a RecyclerView, using the dataList and
 * mContext that BaseRecyclerViewAdapter provides. Each row shows the cover (loaded through
 * GlideUtil), name, author, brief, a status label and, when present, a category tag. Tapping a row
 * starts BookDetailsActivity with the entry's book_id under the "BOOK_ID" extra.
 */
package com.cyveto.baonovel.bookcase.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.bookcase.api.bean.SearchResultResponse
import com.cyveto.baonovel.library.ui.BookDetailsActivity
import com.cyveto.baonovel.utils.GlideUtil
import com.cyveto.baonovel.utils.setVisible

import kotlinx.android.synthetic.main.rankclassify_recycle_item_classify_book.view.*

class SearchResultAdapter(context: Context) :
    BaseRecyclerViewAdapter<SearchResultResponse.SearchResultDTO.BookDTO, SearchResultAdapter.ViewHolder>(
        context
    ) {

    // The holder caches no child views, so each bind looks up the children again through the
    // synthetic accessors on itemView.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * The row is inflated with attachToRoot false because RecyclerView attaches it to the
         * parent itself.
         */
        val itemView = LayoutInflater.from(this.mContext)
            .inflate(R.layout.rankclassify_recycle_item_classify_book, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Indexes dataList directly, so position must be below its size.
        val bean = dataList[position]

        val itemView = holder.itemView
        itemView.ivBookCover.also {
            GlideUtil.loadImage(bean.book_cover, it)
        }

        itemView.tvBookName.also {
            it.text = bean.book_name
        }

        itemView.tvAuthor.also {
            it.text = bean.author_name
        }

        itemView.tvBookRead.also {
            it.text = bean.book_brief
        }

        // Only the exact string "1" selects the first label; any other value, including an empty
        // string, falls through to the second.
        if (bean.book_is_action == "1")
            itemView.tvType.text = "完结"
        else
            itemView.tvType.text = "连载"

        val tvType2 = itemView.tvType2
        // A null or empty category hides the tag, and any other value shows it again. Both
        // branches set visibility, so a recycled row that hid the tag for one book still shows it
        // for the next.
        if (bean.category_name.isNullOrEmpty())
            tvType2.setVisible(false)
        else {
            tvType2.setVisible(true)
            tvType2.text = bean.category_name
        }

        // The listener captures the bean of this bind. Every bind replaces it, so a recycled row
        // opens the book it currently shows.
        itemView.clBook.setOnClickListener {
            val intent = Intent(mContext, BookDetailsActivity::class.java)
            intent.putExtra("BOOK_ID", bean.book_id)
            mContext.startActivity(intent)
        }

    }
}
