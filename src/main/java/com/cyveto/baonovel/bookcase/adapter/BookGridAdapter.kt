/*
 * Binds the same bookcase entries as BookAdapter into a shelf-style grid cell showing cover, name
 * and newest chapter, or an add-button cover for isAdd entries. Each book cell also picks a shelf
 * background piece from its bean.position slot and from whether more items follow it in dataList.
 * A long press behaves as in BookAdapter: it starts EditBookActivity and posts an EditBookEvent
 * with dataList after 500 ms from an IO coroutine.
 */
package com.cyveto.baonovel.bookcase.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseRecyclerViewAdapter
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.bookcase.event.EditBookEvent
import com.cyveto.baonovel.bookcase.ui.EditBookActivity
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.utils.setVisible
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class BookGridAdapter(context: Context) : BaseRecyclerViewAdapter<BookcaseBean, BookGridAdapter.ViewHolder>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.bookcase_recycle_item_book2, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val bean = dataList[position]
        // This layout has no separate add label; the add cell is shown only through its cover
        // image.
        if (bean.isAdd) {
            holder.itemView.findViewById<Group>(R.id.groupBook).setVisible(false)
            holder.itemView.findViewById<ImageView>(R.id.ivBookCover).setImageResource(R.mipmap.bookcase_add_btn)
            holder.itemView.findViewById<ConstraintLayout>(R.id.clBook).setOnLongClickListener(null)
        } else {
            holder.itemView.findViewById<Group>(R.id.groupBook).setVisible(true)
            holder.itemView.findViewById<TextView>(R.id.tvBookName).text = bean.book_name
            holder.itemView.findViewById<TextView>(R.id.tvBookChapter).text = "更新至${bean.chapter_new_name}"

            Glide.with(MyApp.sMyApplication).load(bean.book_cover).into(holder.itemView.findViewById<ImageView>(R.id.ivBookCover))

            // num < dataList.size holds when at least two more items follow this one; with five
            // items, position 2 gives num 4 < 5 and position 3 gives num 5, which is not below 5.
            val num = position + 2
            // bean.position picks the shelf piece: 0 a left piece, 1 a middle piece, 2 a right
            // piece; any other value leaves ivBookcase as the recycled holder last showed it.
            val i = bean.position

            // Slot 0 near the end of the list draws the end piece instead of the left piece.
            if (i == 0) {
                if (num < dataList.size) {
                    holder.itemView.findViewById<ImageView>(R.id.ivBookcase).setImageResource(R.mipmap.bookcase_left)
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.ivBookcase).setImageResource(R.mipmap.bookcase_end)
                }
            } else if (i == 1) {
                // Slot 1 without two more items after it closes the shelf with the right piece.
                if (num < dataList.size) {
                    holder.itemView.findViewById<ImageView>(R.id.ivBookcase).setImageResource(R.mipmap.bookcase_middle)
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.ivBookcase).setImageResource(R.mipmap.bookcase_right)
                }
            } else if (i == 2) {
                // Slot 2 always draws the right piece, whatever follows it.
                holder.itemView.findViewById<ImageView>(R.id.ivBookcase).setImageResource(R.mipmap.bookcase_right)
            }

            //长按监听
            holder.itemView.findViewById<ConstraintLayout>(R.id.clBook).setOnLongClickListener(object :
                View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    val intent = Intent(mContext, EditBookActivity::class.java)
                    mContext.startActivity(intent)
                    // Same delayed post as the list adapter, carrying the full dataList on an IO
                    // coroutine with no lifecycle owner.
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(500L)
                        EventBus.getDefault().post(EditBookEvent(dataList))
                    }
                    return true
                }
            })
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
