/*
 * Shows a full-screen popup saying the network is unavailable, and dims the host activity while it
 * is open. showNetworkWindow fills the shared common popup layout, hides the button group and
 * leaves only the confirm button visible. The overridden showAsDropDown and dismiss set the
 * activity window alpha to 0.5 and back to 1. The context passed in must be an Activity, because
 * backgroundAlpha casts it.
 */
package com.cyveto.baonovel.reader.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.utils.isNetworkConnected
import com.cyveto.baonovel.utils.setVisible

class NetworkPopupWindow : PopupWindow() {

    private var mContext: Context? = null

    fun showNetworkWindow(context: Context, rootView: View) {
        mContext = context
        val inflater = MyApp.sMyApplication.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(R.layout.app_popupwindow_common, null)
        val tvSure: TextView = contentView.findViewById(R.id.tvSure)
        val tvDialogContent: TextView = contentView.findViewById(R.id.tvDialogContent)
        val tvDialogTitle: TextView = contentView.findViewById(R.id.tvDialogTitle)
        val groupBtn: Group = contentView.findViewById(R.id.groupBtn)
        groupBtn.visibility = View.INVISIBLE
        tvDialogContent.text = "当前网络不可用，请检查或打开网络。"
        tvDialogTitle.text = "网络异常"
        tvSure.setVisible(true)
        tvSure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                // Tapping confirm closes the popup and, if there is still no connection, rebuilds
                // and shows it again, so it keeps returning until the network is back.
                if (!context.isNetworkConnected()) {
                    showNetworkWindow(context, rootView)
                }
            }
        })
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        this.contentView = contentView
        isOutsideTouchable = false
        setBackgroundDrawable(BitmapDrawable())
        showAsDropDown(rootView)
    }

    override fun showAsDropDown(anchor: View) {
        super.showAsDropDown(anchor)
        backgroundAlpha(0.5f)
    }

    override fun dismiss() {
        super.dismiss()
        backgroundAlpha(1f)
    }


    private fun backgroundAlpha(bgAlpha: Float) {
        // Throws ClassCastException unless the context given to showNetworkWindow is an Activity.
        val window = (mContext as Activity).window
        val layoutParams = window.attributes
        layoutParams.alpha = bgAlpha
        window.attributes = layoutParams
    }
}
