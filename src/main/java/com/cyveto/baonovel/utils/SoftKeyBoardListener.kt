/*
 * Watches the activity's layout passes and compares the window's visible height with the last
 * height it accepted. A big drop is reported as the keyboard showing, and a big rise as the
 * keyboard hiding.
 */
package com.cyveto.baonovel.utils

import android.app.Activity
import android.graphics.Rect

/**
 * Reports the soft keyboard opening or closing, seen as a change of more than 200 px in the
 * visible height of the activity's window.
 */
class SoftKeyBoardListener(activity: Activity) {

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    private var mListener: OnSoftKeyBoardChangeListener? = null
    private var mVisibleHeight = 0

    init {
        val rootView = activity.window.decorView
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val height = r.height()
            when {
                // The first layout only records the baseline and reports nothing.
                mVisibleHeight == 0 -> mVisibleHeight = height
                // Example: with a 2000 px baseline, an opening keyboard leaves 1200, so
                // keyBoardShow(800) fires and the baseline becomes 1200; returning to 2000 fires
                // keyBoardHide(800). Changes of 200 px or less leave the baseline unchanged.
                mVisibleHeight - height > 200 -> {
                    mListener?.keyBoardShow(mVisibleHeight - height)
                    mVisibleHeight = height
                }
                height - mVisibleHeight > 200 -> {
                    mListener?.keyBoardHide(height - mVisibleHeight)
                    mVisibleHeight = height
                }
            }
        }
    }

    fun setOnSoftKeyBoardChangeListener(listener: OnSoftKeyBoardChangeListener) {
        mListener = listener
    }
}
