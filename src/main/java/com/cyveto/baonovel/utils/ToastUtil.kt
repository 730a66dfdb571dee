/*
 * Shows plain text messages in a centered toast that has a custom background, using one Toast and
 * one TextView shared for the whole app. Call createToast once before any show call, because the
 * show methods depend on the view it installs. Each show call writes its text into the shared view
 * and adds a detach listener. The toast is shown only when its kind's flag says the previous toast
 * has gone.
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

object ToastUtil {

    /**
     * Both instances are created on first access to the object, so the application context must
     * already exist.
     */
    private val textView = TextView(MyApp.sMyApplication)
    private val toast = Toast(MyApp.sMyApplication)
    private var isShortFinish: Boolean = true // 用于判断消息是否已经消失
    private var isLongFinish: Boolean = true // 用于判断消息是否已经消失

    fun createToast() {
        // 设置toast显示位置
        toast.setGravity(Gravity.CENTER, 0, 0)
        textView.setBackgroundResource(R.drawable.util_toast_bg)
        textView.gravity = Gravity.CENTER
        // Padding is fixed in dp and converted with the system metrics: 15dp horizontal and 5dp
        // vertical, giving 45px and 15px at density 3.0.
        val mLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).toInt()
        val mTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        val mRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).toInt()
        val mBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        textView.setPadding(mLeft, mTop, mRight, mBottom)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp2px(5f))
        textView.setTextColor(Color.WHITE)
        toast.view = textView
    }

    /**
     * 显示短时间的消息
     *
     * @param content 展示的消息
     */
    fun showShort(content: String?) {
        // A null message does nothing. An empty string still shows an empty toast.
        if (content != null) {
            textView.text = content
            toast.duration = Toast.LENGTH_SHORT
            // The listener sets the flag back when the view leaves the window. Listeners from
            // calls made while the toast was visible all fire on that same detach.
            toast.view?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    isShortFinish = true
                    v.removeOnAttachStateChangeListener(this)
                }
            })
            // A call made while a short toast is still visible only rewrites its text. The call is
            // not queued.
            if (isShortFinish) {
                toast.show()
                isShortFinish = false
            }
        }
    }

    /**
     * 显示长时间的消息
     *
     * @param content 展示的消息
     */
    fun showLong(content: String?) {
        if (content != null) {
            textView.text = content
            toast.duration = Toast.LENGTH_LONG
            // Without createToast, toast.view is null and no listener is registered, so
            // isLongFinish stays false after the first show.
            toast.view?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    isLongFinish = true
                    v.removeOnAttachStateChangeListener(this)
                }
            })
            // The long and short flags are independent. A long toast can be requested while a
            // short one is visible, and both use the same Toast object.
            if (isLongFinish) {
                toast.show()
                isLongFinish = false
            }
        }
    }
}
