/*
 * Shows ranked books as rows from dataList, marks the first three positions with rank_top images,
 * and fills the name, brief, author and cover from each RankBookResponse. The badge depends only
 * on the row's adapter position and not on any field of the data, so the list order is the
 * ranking.
 */
package com.cyveto.baonovel.rankclassify.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.rankclassify.api.bean.RankBookResponse
import com.cyveto.baonovel.utils.GlideUtil
import com.cyveto.baonovel.utils.setVisible

/**
 * 排行榜小说
 */
class RankBookAdapter(context: Context) : BaseRecyclerViewAdapter<RankBookResponse, RankBookAdapter.ViewHolder>(context){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.rankclassify_recycle_item_rank_book, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val response = dataList[position]

        val rankImg = holder.itemView.findViewById<ImageView>(R.id.ivRank)
        // Positions 0, 1 and 2 get rank_top1, rank_top2 and rank_top3. For example, position 3
        // falls to else and hides the badge.
        when(position){
            0->{
                rankImg.setVisible(true)
                rankImg.setImageResource(R.mipmap.rank_top1)
            }
            1->{
                rankImg.setVisible(true)
                rankImg.setImageResource(R.mipmap.rank_top2)
            }
            2->{
                rankImg.setVisible(true)
                rankImg.setImageResource(R.mipmap.rank_top3)
            }
            else->{
                // Hiding is needed because a recycled holder may come from a top-three row and
                // would otherwise keep its badge.
                rankImg.setVisible(false)
            }
        }

        holder.itemView.findViewById<TextView>(R.id.tvBookName).text = response.book_name
        holder.itemView.findViewById<TextView>(R.id.tvBookRead).text = response.book_brief
        holder.itemView.findViewById<TextView>(R.id.tvAuthor).text = response.author_name
        GlideUtil.loadImage(response.book_cover,holder.itemView.findViewById(R.id.ivBookCover))
    }


    /**
     * Caches no views, so every bind repeats the findViewById lookups.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view){

    }
}
