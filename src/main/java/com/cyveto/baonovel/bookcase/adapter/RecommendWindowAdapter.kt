/*
 * Lists recommended books for a popup. Each RecommendBookResponse row has a name, a brief, a cover
 * and a join button. The adapter does not add books itself: a tap on the button goes to the
 * iRecommendBookAdapter listener that the owner assigns. The button's label and background come
 * from the item's isJoin flag.
 */
package com.cyveto.baonovel.bookcase.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.bookcase.api.bean.RecommendBookResponse
import com.cyveto.baonovel.utils.GlideUtil

/**
 * 推荐书籍弹窗
 *
 */
class RecommendWindowAdapter(context: Context) : BaseRecyclerViewAdapter<RecommendBookResponse, RecommendWindowAdapter.ViewHolder>(context) {

  /**
   * The owner assigns this before taps matter; while it is null, taps on the join button do
   * nothing.
   */
  var iRecommendBookAdapter: IRecommendBookAdapter? = null

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(mContext).inflate(R.layout.bookcase_recycle_item_recommend_window, parent, false)
    return ViewHolder(view)
  }


  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    val bookcaseDTO = dataList[position]

    holder.itemView.findViewById<TextView>(R.id.tvBookName).text = bookcaseDTO.book_name
    holder.itemView.findViewById<TextView>(R.id.tvBookRead).text = bookcaseDTO.book_brief
    GlideUtil.loadImage(bookcaseDTO.book_cover, holder.itemView.findViewById(R.id.ivBookCover))

    val tvJoinBook = holder.itemView.findViewById<TextView>(R.id.tvJoinBook)
    // Each bind replaces the listener, so the captured bookcaseDTO is always the row's current
    // item. The guard reads the button's visible text, not isJoin. If the listener changes that
    // text, further taps are ignored until the row is rebound from isJoin.
    tvJoinBook.setOnClickListener {
      // 仅在尚未加入书架时回调
      if (tvJoinBook.text == "加入书架") {
        if (iRecommendBookAdapter != null) {

          iRecommendBookAdapter!!.joinBook(tvJoinBook, bookcaseDTO.book_id)
        }
      }
    }

    // These labels must match the literal compared in the click handler. If one is changed without
    // the other, joining stops working.
    if (bookcaseDTO.isJoin) {
      tvJoinBook.setBackgroundResource(R.drawable.app_gray_bg_radius_18dp)
      tvJoinBook.text = "已加书架"
    } else {
      tvJoinBook.setBackgroundResource(R.drawable.app_red_bg_radius_18dp)
      tvJoinBook.text = "加入书架"
    }
  }

  class ViewHolder(view: View) : RecyclerView.ViewHolder(view)


  /**
   * Receives the button view as well as the book id, so the implementer can update that row's
   * button directly.
   */
  interface IRecommendBookAdapter {

    fun joinBook(textView: TextView, bookId: String)
  }
}
