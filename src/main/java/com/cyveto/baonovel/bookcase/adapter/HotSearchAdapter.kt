/*
 * Shows a ranked hot-search list of SearchRecommendResponse items, each with cover, name, author
 * and a rank marker. The rank comes only from the adapter position, not from the data. Positions 0
 * to 2 show a medal icon in ivPosition. Later rows hide that icon and print their 1-based rank in
 * tvPosition. Covers load through GlideUtil.
 */
package com.cyveto.baonovel.bookcase.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.bookcase.api.bean.SearchRecommendResponse
import com.cyveto.baonovel.utils.GlideUtil

/**
 * 热门搜索
 */
class HotSearchAdapter(context: Context) : BaseRecyclerViewAdapter<SearchRecommendResponse, HotSearchAdapter.ViewHolder>(context) {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(mContext).inflate(R.layout.bookcase_recycle_item_search_book, parent, false)
    return ViewHolder(view)
  }


  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    val bean = dataList[position]

    GlideUtil.loadImage(bean.book_cover, holder.itemView.findViewById(R.id.ivBookCover))
    holder.itemView.findViewById<TextView>(R.id.tvBookName).text = bean.book_name
    holder.itemView.findViewById<TextView>(R.id.tvBookAuthor).text = bean.author_name
    val ivPosition: ImageView = holder.itemView.findViewById(R.id.ivPosition)
    // Cleared first: the first three rows show only their icon, even in a recycled holder.
    holder.itemView.findViewById<TextView>(R.id.tvPosition).text = ""
    // The rank follows the position. Position 0 gets the first icon, and position 3 hides the icon
    // and shows "4". INVISIBLE keeps the icon's space in the layout, so text ranks line up with
    // icon ranks.
    when (position) {
      0 -> {
        // Each top-three branch sets VISIBLE again, because a holder recycled from a later row
        // arrives with the icon hidden.
        ivPosition.visibility = View.VISIBLE
        ivPosition.setImageResource(R.mipmap.bookcase_search_icon_no1)

      }
      1 -> {
        ivPosition.visibility = View.VISIBLE
        ivPosition.setImageResource(R.mipmap.bookcase_search_icon_no2)
      }
      2 -> {
        ivPosition.visibility = View.VISIBLE
        ivPosition.setImageResource(R.mipmap.bookcase_search_icon_no3)
      }
      else -> {
        ivPosition.visibility = View.INVISIBLE
        holder.itemView.findViewById<TextView>(R.id.tvPosition).text = (position + 1).toString()
      }
    }
  }


  /**
   * Holds no fields; views are found by id on each bind.
   */
  class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
