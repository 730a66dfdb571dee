/*
 * Binds each FeedbackBean's name and paints the row from its isSelect flag on every bind. To
 * change a selection, update the bean and notify the adapter.
 */
package com.cyveto.baonovel.reader.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.reader.bean.FeedbackBean

/** The reasons of the chapter feedback dialog; a selected reason is framed in orange. */
class FeedbackAdapter(context: Context) : BaseRecyclerViewAdapter<FeedbackBean, FeedbackAdapter.ViewHolder>(context) {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFeedbackName: TextView = itemView.findViewById(R.id.tvFeedbackName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.reader_adapter_feedback, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Called first so the base class's handling of the row runs before the styling here.
        super.onBindViewHolder(holder, position)
        val item = dataList[position]
        holder.tvFeedbackName.text = item.name
        // Both branches set background and text colour, so a recycled row never keeps its previous
        // selection look.
        holder.tvFeedbackName.setBackgroundResource(
            if (item.isSelect) R.drawable.app_orange_frame_radius_18dp else R.drawable.app_gray_frame_radius_18dp)
        holder.tvFeedbackName.setTextColor(ContextCompat.getColor(mContext,
            if (item.isSelect) R.color.color_orange_500 else R.color.color_gray_cc))
    }
}
