/*
 * Binds bookcase entries into list rows, each showing a book's name, newest chapter, update date
 * or finished label, last-read chapter and cover, or an add cell for entries flagged isAdd. Rows
 * read their data from dataList, held by BaseRecyclerViewAdapter and indexed by the bind position.
 * A long press on a book row starts EditBookActivity and then, 500 ms later on an IO coroutine,
 * posts an EditBookEvent carrying the whole dataList through the default EventBus.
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each holder's views are looked up with findViewById on every bind, not cached in ViewHolder.
 */
class BookAdapter(context: Context) : BaseRecyclerViewAdapter<BookcaseBean, BookAdapter.ViewHolder>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.bookcase_recycle_item_book, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // The position is the adapter index, so add entries and books share one index space in
        // dataList.
        val bean = dataList[position]
        // Add entries reuse the book cell as an add button. Both branches set every visibility
        // and the long-press listener because the holder may be recycled from the other kind.
        if (bean.isAdd) {
            holder.itemView.findViewById<Group>(R.id.groupBook).setVisible(false)
            holder.itemView.findViewById<TextView>(R.id.tvAdd).setVisible(true)
            holder.itemView.findViewById<ImageView>(R.id.ivBookCover).setImageResource(R.mipmap.bookcase_add)
            holder.itemView.findViewById<ConstraintLayout>(R.id.clBook).setOnLongClickListener(null)
        } else {
            holder.itemView.findViewById<Group>(R.id.groupBook).setVisible(true)
            holder.itemView.findViewById<TextView>(R.id.tvAdd).setVisible(false)
            holder.itemView.findViewById<TextView>(R.id.tvBookName).text = bean.book_name

            //更新最新章节
            holder.itemView.findViewById<TextView>(R.id.tvBookChapter).text = "最新: ${bean.chapter_new_name}"

            //时间
            if (bean.book_is_action.equals("1")) {
                //完结
                holder.itemView.findViewById<TextView>(R.id.tvBookUpdateTime).text = "完结"
            } else {
                // Any book_is_action other than "1", including null, reaches this branch, and the
                // pattern prints only the date part.
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                // A null or empty value clears the text so a recycled row does not keep a previous
                // book's date.
                if (bean.update_time.isNullOrEmpty()) {
                    holder.itemView.findViewById<TextView>(R.id.tvBookUpdateTime).text = ""
                } else {
                    // update_time holds seconds since the epoch and is scaled to milliseconds for
                    // Date, so "60" becomes 60000 ms; a non-numeric string makes toLong throw
                    // NumberFormatException.
                    val update_time =sdf.format(Date(bean.update_time!!.toLong()*1000))
                    holder.itemView.findViewById<TextView>(R.id.tvBookUpdateTime).text = "更新: ${update_time}"
                }
            }

            //已读章节
            val readChapterName = bean.read_chapter_name
            // Null and empty are treated alike, both showing the unread label.
            if (readChapterName.isNullOrEmpty()) {
                //未读
                holder.itemView.findViewById<TextView>(R.id.tvBookRead).text = "未读"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvBookRead).text = "已读: ${readChapterName}"
            }


            // Glide is tied to the application rather than the hosting screen, so the load is not
            // cancelled with that screen's lifecycle.
            Glide.with(MyApp.sMyApplication).load(bean.book_cover).into(holder.itemView.findViewById<ImageView>(R.id.ivBookCover))

            //长按监听
            holder.itemView.findViewById<ConstraintLayout>(R.id.clBook).setOnLongClickListener(object :
                View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    val intent = Intent(mContext, EditBookActivity::class.java)
                    mContext.startActivity(intent)

                    // This scope belongs to no lifecycle; the event is posted 500 ms after
                    // startActivity instead of at the same moment, on an IO thread, and the
                    // subscriber's thread mode decides where it is handled.
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(500L)
                        // The event carries the adapter's dataList, not only the pressed book.
                        EventBus.getDefault().post(EditBookEvent(dataList))
                    }
                    // Returning true consumes the long press so no ordinary click follows it.
                    return true
                }
            })

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
