/*
 * Renders a list of book channels as stacked sections, each laid out by the channel's direction
 * string. getItemViewType maps direction to a view type, onCreateViewHolder inflates one of three
 * layouts from that type, and onBindViewHolder switches on the same direction again to fill that
 * layout's views and build a nested book list. Every book tap opens BookDetailsActivity with
 * BOOK_ID, and every "more" link opens ColumnActivity with the channel's tmp_id and name. The
 * direction strings in getItemViewType and onBindViewHolder must stay in step, because each bind
 * branch reads views by id from whichever layout the view type chose.
 */
package com.cyveto.baonovel.library.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.library.api.bean.ChannelListResponse
import com.cyveto.baonovel.library.bean.BookDTO
import com.cyveto.baonovel.library.ui.BookDetailsActivity
import com.cyveto.baonovel.library.ui.ColumnActivity
import com.cyveto.baonovel.utils.isClick
import com.cyveto.baonovel.utils.setGridRecyclerView
import com.cyveto.baonovel.utils.setHorizontalLinearRecyclerView
import com.cyveto.baonovel.utils.setVerticalLinearRecyclerView
import com.cyveto.baonovel.utils.setVisible
import com.cyveto.baonovel.utils.GlideUtil
import kotlinx.android.synthetic.main.library_recycle_item_recommend_book_type1.view.*
import kotlinx.android.synthetic.main.library_recycle_item_recommend_book_type2.view.*
import kotlinx.android.synthetic.main.library_recycle_item_recommend_book_type3.view.*

class LibraryBookTypeAdapter(context: Context) : BaseRecyclerViewAdapter<ChannelListResponse.ChanDTO, LibraryBookTypeAdapter.ViewHolder>(context) {

    // View type ids passed from getItemViewType to onCreateViewHolder; 1 and 2 pick the type2 and
    // type3 layouts, while 0 and any other id get the type1 layout.
    private var TYPE_ROW_COLOR = 0
    private val TYPE_RANK = 1
    private val TYPE_CAT = 2
    private val TYPE_ROW = 3
    private val TYPE_LONGITUDINAL = 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // TYPE_ROW (3) has no case here, so "row" sections fall to the type1 layout, which is why
        // its bind branch reaches tvTypeName1 and rvLibraryBook1.
        val itemView = when (viewType) {
            TYPE_ROW_COLOR -> LayoutInflater.from(mContext).inflate(R.layout.library_recycle_item_recommend_book_type1, parent, false)
            TYPE_RANK -> LayoutInflater.from(mContext).inflate(R.layout.library_recycle_item_recommend_book_type2, parent, false)
            TYPE_CAT -> LayoutInflater.from(mContext).inflate(R.layout.library_recycle_item_recommend_book_type3, parent, false)
            else -> LayoutInflater.from(mContext).inflate(R.layout.library_recycle_item_recommend_book_type1, parent, false)
        }
        return ViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        // An unmatched direction takes whatever type the base adapter reports, yet its bind branch
        // uses type1 views, so that type must be one onCreateViewHolder maps to the type1 layout.
        return when (dataList[position].direction) {
            "row_color" -> TYPE_ROW_COLOR
            "rank" -> TYPE_RANK
            "cat" -> TYPE_CAT
            "row" -> TYPE_ROW
            else -> super.getItemViewType(position)
        }
    }

    // Holds no fields of its own; every view is reached through synthetic properties on itemView,
    // looked up from the inflated layout.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {}

    // Each branch binds only when the book list is non-null and non-empty. Otherwise the row is
    // hidden, so a recycled holder shows nothing of the channel it held before.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = dataList[position]
        val books = bean.book
        holder.itemView.setVisible(!books.isNullOrEmpty())
        when (bean.direction) {
            "row_color" -> {
                if (!books.isNullOrEmpty()) {
                    holder.itemView.tvTypeName1.text = bean.chan_name
                    // A fresh child adapter is built on every bind, so a recycled holder never
                    // keeps the previous channel's adapter; here it backs rvLibraryBook1 as a
                    // horizontal list.
                    val adapter = LibraryBookOneAdapter(mContext)
                    holder.itemView.rvLibraryBook1.setHorizontalLinearRecyclerView(mContext, adapter)
                    // toMutableList gives the child adapter its own copy of the channel's list.
                    adapter.setData(books.toMutableList())
                    // The item passed in is the tapped book from the child list, so its own
                    // book_id goes in BOOK_ID.
                    adapter.setOnItemClickListener(object : OnItemClickListener<BookDTO> {
                        override fun onItemClick(item: BookDTO, position: Int) {
                            // Each navigation runs only when isClick() returns true; otherwise the
                            // tap is dropped.
                            if (isClick()) {
                                val intent = Intent(mContext, BookDetailsActivity::class.java)
                                intent.putExtra("BOOK_ID", item.book_id)
                                mContext.startActivity(intent)
                            }
                        }
                    })
                    // The more link opens the channel's column, sending tmp_id as CHAN_ID and
                    // chan_name as CHAN_NAME, not any book id.
                    holder.itemView.tvTypeMore1.setOnClickListener {
                        if (isClick()) {
                            val intent = Intent(mContext, ColumnActivity::class.java)
                            intent.putExtra("CHAN_ID", bean.tmp_id)
                            intent.putExtra("CHAN_NAME", bean.chan_name)
                            mContext.startActivity(intent)
                        }
                    }
                }
            }
            "rank" -> {
                if (!books.isNullOrEmpty()) {
                    // The first book becomes the featured entry shown in the header views, and
                    // only the remaining books go into the grid.
                    val firstBook = books[0]
                    GlideUtil.loadImage(firstBook.book_cover, holder.itemView.ivBookCover)
                    holder.itemView.tvBookTitle.text = firstBook.book_name
                    holder.itemView.tvBookDescribe.text = firstBook.book_brief
                    holder.itemView.tvBookAuthor.text = firstBook.author_name
                    // Removing from a copy leaves bean.book intact, so rebinding this position
                    // features the same first book again. Example: 5 books give one featured book
                    // and 4 in the grid; a single book leaves the grid adapter with an empty list.
                    val list = books.toMutableList()
                    list.removeAt(0)
                    holder.itemView.tvTypeName2.text = bean.chan_name
                    // LibraryBookTwoAdapter is shared by the rank, cat and row branches and
                    // receives the direction to tell them apart; setGridRecyclerView gets 4 here,
                    // 2 for cat and 3 for row.
                    val adapter = LibraryBookTwoAdapter(mContext, bean.direction)
                    holder.itemView.rvLibraryBook2.setGridRecyclerView(mContext, adapter, 4)
                    adapter.setData(list)
                    adapter.setOnItemClickListener(object : OnItemClickListener<BookDTO> {
                        override fun onItemClick(item: BookDTO, position: Int) {
                            if (isClick()) {
                                val intent = Intent(mContext, BookDetailsActivity::class.java)
                                intent.putExtra("BOOK_ID", item.book_id)
                                mContext.startActivity(intent)
                            }
                        }
                    })
                    // Same column link as row_color, but wired to this layout's tvTypeMore2.
                    holder.itemView.tvTypeMore2.setOnClickListener {
                        if (isClick()) {
                            val intent = Intent(mContext, ColumnActivity::class.java)
                            intent.putExtra("CHAN_ID", bean.tmp_id)
                            intent.putExtra("CHAN_NAME", bean.chan_name)
                            mContext.startActivity(intent)
                        }
                    }
                    // The cover and the background view both open the featured book, using firstBook
                    // captured from this bind.
                    holder.itemView.ivBookCover.setOnClickListener {
                        if (isClick()) {
                            val intent = Intent(mContext, BookDetailsActivity::class.java)
                            intent.putExtra("BOOK_ID", firstBook.book_id)
                            mContext.startActivity(intent)
                        }
                    }
                    holder.itemView.viewBg.setOnClickListener {
                        if (isClick()) {
                            val intent = Intent(mContext, BookDetailsActivity::class.java)
                            intent.putExtra("BOOK_ID", firstBook.book_id)
                            mContext.startActivity(intent)
                        }
                    }
                }
            }
            "cat" -> {
                if (!books.isNullOrEmpty()) {
                    // Cat sections use the type3 layout, so every view id here carries the 3
                    // suffix.
                    holder.itemView.tvTypeName3.text = bean.chan_name
                    val adapter = LibraryBookTwoAdapter(mContext, bean.direction)
                    holder.itemView.rvLibraryBook3.setGridRecyclerView(mContext, adapter, 2)
                    adapter.setData(books.toMutableList())
                    adapter.setOnItemClickListener(object : OnItemClickListener<BookDTO> {
                        override fun onItemClick(item: BookDTO, position: Int) {
                            if (isClick()) {
                                val intent = Intent(mContext, BookDetailsActivity::class.java)
                                intent.putExtra("BOOK_ID", item.book_id)
                                mContext.startActivity(intent)
                            }
                        }
                    })
                    holder.itemView.tvTypeMore3.setOnClickListener {
                        if (isClick()) {
                            val intent = Intent(mContext, ColumnActivity::class.java)
                            intent.putExtra("CHAN_ID", bean.tmp_id)
                            intent.putExtra("CHAN_NAME", bean.chan_name)
                            mContext.startActivity(intent)
                        }
                    }
                }
            }
            "row" -> {
                if (!books.isNullOrEmpty()) {
                    // Row shares the type1 views with row_color but fills rvLibraryBook1 through
                    // setGridRecyclerView with 3 and LibraryBookTwoAdapter instead of a horizontal
                    // LibraryBookOneAdapter.
                    holder.itemView.tvTypeName1.text = bean.chan_name
                    val adapter = LibraryBookTwoAdapter(mContext,bean.direction)
                    holder.itemView.rvLibraryBook1.setGridRecyclerView(mContext, adapter, 3)
                    adapter.setData(books.toMutableList())
                    adapter.setOnItemClickListener(object : OnItemClickListener<BookDTO> {
                        override fun onItemClick(item: BookDTO, position: Int) {
                            if (isClick()) {
                                val intent = Intent(mContext, BookDetailsActivity::class.java)
                                intent.putExtra("BOOK_ID", item.book_id)
                                mContext.startActivity(intent)
                            }
                        }
                    })
                    holder.itemView.tvTypeMore1.setOnClickListener {
                        if (isClick()) {
                            val intent = Intent(mContext, ColumnActivity::class.java)
                            intent.putExtra("CHAN_ID", bean.tmp_id)
                            intent.putExtra("CHAN_NAME", bean.chan_name)
                            mContext.startActivity(intent)
                        }
                    }
                }
            }
            else -> {
                if (!books.isNullOrEmpty()) {
                    // Fallback for any other direction: the books go into rvLibraryBook1 through
                    // LibraryBookThreeAdapter and setVerticalLinearRecyclerView.
                    holder.itemView.tvTypeName1.text = bean.chan_name
                    val adapter = LibraryBookThreeAdapter(mContext)
                    holder.itemView.rvLibraryBook1.setVerticalLinearRecyclerView(mContext, adapter)
                    adapter.setData(books.toMutableList())
                    adapter.setOnItemClickListener(object : OnItemClickListener<BookDTO> {
                        override fun onItemClick(item: BookDTO, position: Int) {
                            if (isClick()) {
                                val intent = Intent(mContext, BookDetailsActivity::class.java)
                                intent.putExtra("BOOK_ID", item.book_id)
                                mContext.startActivity(intent)
                            }
                        }
                    })
                    // Same column extras as every other branch.
                    holder.itemView.tvTypeMore1.setOnClickListener {
                        if (isClick()) {
                            val intent = Intent(mContext, ColumnActivity::class.java)
                            intent.putExtra("CHAN_ID", bean.tmp_id)
                            intent.putExtra("CHAN_NAME", bean.chan_name)
                            mContext.startActivity(intent)
                        }
                    }
                }
            }
        }
    }

}
