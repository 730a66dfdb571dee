package com.cyveto.baonovel.utils.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.cyveto.baonovel.R

/**
 * A full-screen confirm dialog: title (hidden when empty), content, and sure + cancel, or sure
 * alone when not showCancel. Sure closes it and runs onSure. While shown, an Activity behind it
 * is dimmed.
 */
class CommonPopupWindow(
    private val mContext: Context,
    title: String,
    content: String,
    showCancel: Boolean,
    onSure: () -> Unit
) : PopupWindow() {

    private val mSureViews: List<TextView>

    init {
        val view = LayoutInflater.from(mContext).inflate(R.layout.app_popupwindow_common, null)
        val tvTitle = view.findViewById<TextView>(R.id.tvDialogTitle)
        tvTitle.text = title
        tvTitle.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.tvDialogContent).text = content
        // groupBtn holds cancel + sure; tvSure is the lone button.
        view.findViewById<View>(R.id.groupBtn).visibility = if (showCancel) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.tvSure).visibility = if (showCancel) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.tvDialogCancel).setOnClickListener { dismiss() }
        mSureViews = listOf(view.findViewById(R.id.tvDialogSure), view.findViewById(R.id.tvSure))
        mSureViews.forEach {
            it.setOnClickListener {
                dismiss()
                onSure()
            }
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        contentView = view
        isFocusable = true
        isOutsideTouchable = false
        setBackgroundDrawable(BitmapDrawable())
    }

    fun setTvDialogSureText(text: String) {
        mSureViews.forEach { it.text = text }
    }

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        backgroundAlpha(0.5f)
    }

    override fun dismiss() {
        super.dismiss()
        backgroundAlpha(1.0f)
    }

    private fun backgroundAlpha(alpha: Float) {
        val window = (mContext as? Activity)?.window ?: return
        window.attributes = window.attributes.apply { this.alpha = alpha }
    }
}
