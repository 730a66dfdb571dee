/*
 * Inflates a recommendation layout for one BookcaseBean, shows it centred over the anchor at a
 * fixed width, and dims the Activity window. The read button converts the bean to a CollBookBean
 * and starts ReadActivity with a parsed chapter position. Every dismissal goes through the
 * overridden dismiss, which restores full window brightness.
 */
package com.cyveto.baonovel.mine.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.cyveto.baonovel.R
import com.cyveto.baonovel.bookcase.widget.toCollBookBean
import com.cyveto.baonovel.reader.ui.ReadActivity
import com.cyveto.baonovel.room.BookcaseBean
import com.cyveto.baonovel.utils.GlideUtil

/**
 * Recommends one book (cover, name, author, brief); 立即阅读 opens it in the reader at chapterId.
 * While shown, the Activity behind is dimmed.
 */
class UserRecommendPopupWindow : PopupWindow() {

    /**
     * The context is kept because dismiss, which has no context argument, must reach the same
     * Activity window to undo the dimming.
     */
    private var mContext: Context? = null

    fun showUserRecommendDialog(context: Context, anchor: View, bookcaseBean: BookcaseBean, chapterId: String?) {
        mContext = context
        val view = LayoutInflater.from(context).inflate(R.layout.popup_user_recommend, null)
        GlideUtil.loadImage(bookcaseBean.book_cover, view.findViewById(R.id.ivBookCover))
        view.findViewById<TextView>(R.id.tvBookName).text = bookcaseBean.book_name
        view.findViewById<TextView>(R.id.tvBookAuthor).text = bookcaseBean.author_name
        view.findViewById<TextView>(R.id.tvBookBrief).text = bookcaseBean.book_brief
        view.findViewById<View>(R.id.ivClose).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.tvRead).setOnClickListener {
            // The popup is dismissed first, so the dimming is removed before the reader opens.
            dismiss()
            val bean = bookcaseBean.toCollBookBean()
            // A pay_type that is null or not a number, such as "free", becomes 0.
            bean.payStatus = bookcaseBean.pay_type?.toIntOrNull() ?: 0
            // chapterId "12" opens chapter 12; a null or non-numeric id opens chapter 0.
            ReadActivity.startActivity(context, bean, chapterId?.toIntOrNull() ?: 0)
        }
        // 280dp in pixels: at density 2.0 the popup is 560 px wide, and its height follows the
        // content.
        width = (280 * context.resources.displayMetrics.density).toInt()
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = view
        // Focusable, so the popup takes key input such as back while shown; the empty
        // BitmapDrawable gives the window a background.
        isFocusable = true
        setBackgroundDrawable(BitmapDrawable())
        showAtLocation(anchor, Gravity.CENTER, 0, 0)
        // The window is dimmed only after showAtLocation, so the dimming never applies to a popup
        // that was not shown.
        backgroundAlpha(0.5f)
    }

    /**
     * The close button, the read button and the framework all end here, so the window always
     * returns to full brightness.
     */
    override fun dismiss() {
        super.dismiss()
        backgroundAlpha(1.0f)
    }

    private fun backgroundAlpha(alpha: Float) {
        // With a context that is not an Activity there is no window to change, and nothing is
        // dimmed or restored.
        val window = (mContext as? Activity)?.window ?: return
        // The attributes are assigned back because changing the returned object alone does not
        // update the window.
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }
}
