/*
 * Binds a list of FunctionBean entries to menu tiles. functionName is used both as the label and
 * as the key that picks the tile's icon and background color. Items come from the base class's
 * dataList, and onBindViewHolder matches the name as exact text, so a renamed entry gets only its
 * label.
 */
package com.cyveto.baonovel.mine.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.mine.bean.FunctionBean

class FunctionAdapter(context: Context) :
    BaseRecyclerViewAdapter<FunctionBean, FunctionAdapter.ViewHolder>(context) {

    /**
     * An empty holder; its views are found by id again on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.mine_recycle_item_function,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val data = dataList[position]

        // The label is set for every item, whatever its name.
        holder.itemView.findViewById<TextView>(R.id.tvFunction).text = data.functionName

        // Each of the five known names sets an icon and one of five function colors. Any other
        // name sets neither, so a recycled tile keeps the icon and color from its previous
        // binding.
        when (data.functionName) {
            "书籍缓存" -> {
                // Each branch sets the icon and the background together, so on a recycled tile
                // both always come from the same entry.
                holder.itemView.findViewById<ImageView>(R.id.ivFunction).setImageResource(R.mipmap.mine_icon_cache)

                holder.itemView.findViewById<ConstraintLayout>(R.id.clFunction)
                    .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_function2))
            }
            "阅读偏好" -> {
                holder.itemView.findViewById<ImageView>(R.id.ivFunction).setImageResource(R.mipmap.mine_icon_preference)

                holder.itemView.findViewById<ConstraintLayout>(R.id.clFunction)
                    .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_function1))
            }
            "意见反馈" -> {
                holder.itemView.findViewById<ImageView>(R.id.ivFunction).setImageResource(R.mipmap.mine_icon_freeback)

                holder.itemView.findViewById<ConstraintLayout>(R.id.clFunction)
                    .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_function5))
            }
            "阅读历史" -> {
                holder.itemView.findViewById<ImageView>(R.id.ivFunction).setImageResource(R.mipmap.mine_icon_history)

                holder.itemView.findViewById<ConstraintLayout>(R.id.clFunction)
                    .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_function3))
            }
            "分享" -> {
                holder.itemView.findViewById<ImageView>(R.id.ivFunction).setImageResource(R.mipmap.mine_icon_share)

                holder.itemView.findViewById<ConstraintLayout>(R.id.clFunction)
                    .setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_function4))
            }
        }
    }
}
