/*
 * Shows a full-screen popup after verification fails, with a message, an exit button that kills
 * the app process and a button that opens a URL in a browser. showVerifyWindow stores the caller's
 * context, builds the view and calls showAsDropDown. This class overrides showAsDropDown to dim
 * the host window, and dismiss restores it. Both dimming steps cast the stored context to
 * Activity, so the caller must pass an Activity, and the context must be stored before the popup
 * is shown.
 */
package com.cyveto.baonovel.start.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.MyApp

class VerifyPopupWindow : PopupWindow() {

    private val TAG = "UpdateUtil"
    private var mUpdateDialog: PopupWindow? = null
    private var  mContext: Context? = null

    fun showVerifyWindow(context: Context?, msg: String?, url: String , rootView: View) {
        mContext = context
        mUpdateDialog = this

        // This local shadows the field: the view is inflated with the application context, while
        // the field keeps the caller's context for dimming.
        val mContext: Context = MyApp.sMyApplication.applicationContext

        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


        val custormView = inflater.inflate(R.layout.app_popupwindow_common, null )

        val tv_negativeButten = custormView.findViewById<TextView>(R.id.tvDialogCancel)

        val tv_positiveButten = custormView.findViewById<TextView>(R.id.tvDialogSure)
        val tv_msg = custormView.findViewById<TextView>(R.id.tvDialogContent)
        val tv_title = custormView.findViewById<TextView>(R.id.tvDialogTitle)
        tv_msg.text = msg
        tv_title.text = "验证失败"
        tv_negativeButten.setOnClickListener { //取消

            // Ends the process at once without dismissing the popup first.
            android.os.Process.killProcess(android.os.Process.myPid())
        }


        tv_positiveButten.setOnClickListener { //打开链接
            // An empty URL leaves the popup open and does nothing.
            if (url.isEmpty()) {
                return@setOnClickListener
            }
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW // 浏览网页的action
            val uri: Uri = Uri.parse(url)
            intent.data = uri
            // Starts the browser from the caller's context, not from the application context.
            if (context != null) {
                context.startActivity(intent)
            }

        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        contentView = custormView
        //点击窗体外部是否可消失
        isOutsideTouchable = false
        setBackgroundDrawable(BitmapDrawable())
        showAsDropDown(rootView)
    }

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        // Dims the host window to half opacity while the popup is showing.
        backgroundAlpha(0.5f)
    }

    override fun dismiss() {
        super.dismiss()
        // Returns the host window to full opacity.
        backgroundAlpha(1.0f)
    }

    private  fun backgroundAlpha(bgAlpha: Float) {
        // Throws if mContext is null or is not an Activity.
        val window = (mContext as Activity).window
        val attributes: WindowManager.LayoutParams = (mContext as Activity).window.attributes
        attributes.alpha = bgAlpha
        window.attributes = attributes

    }
}
