/*
 * Shows a privacy notice dialog that cannot be cancelled, with two tappable titles in its body
 * text that open agreement pages in WebViewActivity. initView wires the agree and exit buttons to
 * the listener given through setOnDialogDismissListener, then refreshUI builds the styled text.
 * onStart then blocks outside taps and the back key, so the user has to press one of the buttons.
 * Agreement URLs are read from shared preferences at tap time, not when the text is built.
 */
package com.cyveto.baonovel.start.widget

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.BaseDialogFragment
import com.cyveto.baonovel.start.ui.WebViewActivity
import com.cyveto.baonovel.utils.SharedPreferencesTool

/**
 * 描述：APP 用户隐私政策提示
 */
class AppPrivateDialog : BaseDialogFragment() {

    /**
     * Receives both button outcomes; while null, agree does nothing and exit only closes the
     * dialog.
     */
    private var onDialogDismissListener: OnDialogDismissListener? = null //隐私同意按钮点击

    private var tv_app_private_desc: TextView? = null

    companion object {
        /**
         * The argument bundle stays empty because the dialog reads no arguments.
         */
        fun newInstance(): AppPrivateDialog {
            val args = Bundle()
            val fragment = AppPrivateDialog()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getDialogDefaultTag(): String {
        return "AppPrivateDialog"
    }

    override fun getDialogViewId(): Int {
        return R.layout.dialog_app_private
    }

    override fun initData(dialogView: View) {
    }

    override fun initEvent(dialogView: View) {
    }

    override fun initView(dialogView: View) {
        // Agree does not close the dialog here; closing it is left to the listener's onDismiss.
        dialogView.findViewById<View>(R.id.btn_app_private_agree).setOnClickListener {
            onDialogDismissListener?.onDismiss()
        }

        dialogView.findViewById<View>(R.id.btn_app_private_exit).setOnClickListener {
            // Closes before notifying, so the dialog is already going away when onExitApp runs.
            closeDialog()
            onDialogDismissListener?.onExitApp()
        }
        tv_app_private_desc = dialogView.findViewById(R.id.tv_app_private_desc)
        // Must come after the description view is found, because refreshUI does nothing while that
        // field is null.
        refreshUI()
    }

    private fun refreshUI() {
        tv_app_private_desc?.also {
            val sIntroduction =
                "1、您可以查看完整版《用户协议》和《隐私政策》以便了解我们收集、使用、共享、存储信息的情况，以及对信息的保护措施。\n" +
                        "2、在浏览使用时，我们会收集、使用设备标识信息用于推荐。\n" +
                        "3、我们可能会申请位置权限，用于丰富信息推荐维度。我们可能会基于 IP地址对应的城市向您展示、推荐您所在地区的本地相关信息或内容、城市位置无需使用位置权限，仅通过IP地址确定城市及相关信息，不会收集精确位置信息\n" +
                        "4、我们可能会申请相册(存储)权限，以实现设置、更换头像、完成应用升级、实现相关图片和小说的下载功能。\n" +
                        "5、我们可能会申请电话权限，以保障软件服务的安全运营及效率、完成广告和信息的推送和统计、并实现在 App内直接拨打电话的功能。请您放心，我们不会通过该权限获取您的电话号码、通话内容，也不会在您不知情的情况下拨打电话。\n\n" +
                        "如果您同意请点击下面的按钮以接受我们的服务"
            val spannableString = SpannableString(sIntroduction)
            // Offsets 10 to 16 (end exclusive) cover the bracketed user agreement title including
            // its brackets, and 17 to 23 cover the bracketed privacy policy title; they count
            // characters of the string above, so editing its opening words shifts them.
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#5296FD")),
                10,
                16,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#5296FD")),
                17,
                23,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Uses the same range as the first colour span, so the coloured title is also the tap
            // target.
            spannableString.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) { // 去除默认的超链接下划线
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    val url = SharedPreferencesTool.getSharedPreferencesString(
                        "USER_AGREEMENT_URL"
                    )
                    // With no stored URL the tap is ignored instead of opening a blank page.
                    if ((null == url) || url.isEmpty()) {
                        return
                    }
                    // The page title and the address are passed as the AGREEMENT and AGREEMENT_URL
                    // extras.
                    val intent = Intent(mContext, WebViewActivity::class.java)
                    intent.putExtra("AGREEMENT", "用户协议")
                    intent.putExtra("AGREEMENT_URL", url)
                    mContext.startActivity(intent)
                }
            }, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Follows the same flow as the user agreement span, but reads PRIVACY_AGREEMENT_URL
            // and passes its own title.
            spannableString.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) { // 去除默认的超链接下划线
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    val url = SharedPreferencesTool.getSharedPreferencesString(
                        "PRIVACY_AGREEMENT_URL"
                    )
                    if ((null == url) || url.isEmpty()) {
                        return
                    }
                    val intent = Intent(mContext, WebViewActivity::class.java)
                    intent.putExtra("AGREEMENT", "隐私协议")
                    intent.putExtra("AGREEMENT_URL", url)
                    mContext.startActivity(intent)
                }
            }, 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
            it.movementMethod = LinkMovementMethod.getInstance()
            it.text = spannableString
        }
    }


    interface OnDialogDismissListener {
        fun onDismiss()
        fun onExitApp()
    }

    fun setOnDialogDismissListener(onDialogDismissListener: OnDialogDismissListener?) {
        this.onDialogDismissListener = onDialogDismissListener
    }

    override fun onStart() {
        super.onStart() //不可点击返回和back键 取消
        // Taps outside the dialog cannot dismiss it.
        dialog!!.setCanceledOnTouchOutside(false)
        // Returning true consumes the back key so it cannot dismiss the dialog; every other key
        // falls through with false.
        dialog!!.setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            false
        }
    }
}
