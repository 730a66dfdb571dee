/*
 * Shows a centered toast in a custom style for ad messages, reusing one Toast and one TextView
 * that the object builds once. createToast styles the view and installs it as the toast's view,
 * and it must run before any show call. Without that view no detach listener is added, so after
 * the first show the finished flag is never set back and later messages are not shown. Separate
 * flags gate the short and long kinds, but both kinds share the same toast and view.
 */
package com.cyveto.baonovel.utils

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.cyveto.baonovel.R
import com.cyveto.baonovel.base.MyApp

object ToastAdUtil{
    /**
     * Built when the object is first touched, which needs the application instance to exist.
     */
    private val textView = TextView(MyApp.sMyApplication)
    private val toast = Toast(MyApp.sMyApplication)
    private var isShortFinish: Boolean = true
    private var isLongFinish: Boolean = true
    private var isToast: Boolean = true

    fun createToast() {
        if (isToast) {
            // 设置toast显示位置
            toast.setGravity(Gravity.CENTER, 0, 0)
            textView.setBackgroundResource(R.drawable.util_toast_bg)
            textView.gravity = Gravity.CENTER
            // Converts dp to pixels with the system display metrics. At density 2.0, 15dp becomes
            // 30px.
            val mLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).toInt()
            val mTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
            val mRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).toInt()
            val mBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
            textView.setPadding(mLeft, mTop, mRight, mBottom)
            // The unit is pixels, so the value passed in is used without further scaling.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(5f))
            textView.setTextColor(Color.WHITE)
            toast.view = textView
        }
    }

    /**
     * 显示短时间的消息
     * @param content 展示内容
     */
    fun showShort(content: String?) {
        if (isToast && content != null) {
            // The shared view is updated even when the toast is still on screen, so a message sent
            // while one is showing replaces the visible text.
            textView.text = content
            toast.duration = Toast.LENGTH_SHORT
            // Each call adds one more listener to the shared view; at the next detach each of them
            // marks the toast finished and removes itself.
            toast.view?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    isShortFinish = true
                    v.removeOnAttachStateChangeListener(this)
                }
            })
            // While an earlier toast is still showing, no new toast is shown. The new text and
            // duration apply only to the toast already on screen.
            if (isShortFinish) {
                toast.show()
                isShortFinish = false
            }
        }
    }

    /**
     * 长时间的消息
     * @param content 展示内容
     */
    fun showLong(content: String?) {
        if (isToast && content != null) {
            textView.text = content
            // While a toast is showing, changing the duration does not lengthen it. The new
            // duration takes effect only at the next show.
            toast.duration = Toast.LENGTH_LONG
            toast.view?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    isLongFinish = true
                    v.removeOnAttachStateChangeListener(this)
                }
            })
            // Cleared right after showing and set back only by the detach listener, so at most one
            // long toast is on screen at a time.
            if (isLongFinish) {
                toast.show()
                isLongFinish = false
            }
        }
    }
}
