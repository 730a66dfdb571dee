package com.cyveto.baonovel.utils.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose paging by swipe can be turned off; setCurrentItem still changes pages.
 */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private var mScroll = true

    fun setScroll(scroll: Boolean) {
        mScroll = scroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = mScroll && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = mScroll && super.onTouchEvent(ev)
}
