package com.cyveto.baonovel.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A dialog whose content is the layout getDialogViewId; the inflated view goes to initView,
 * initData and initEvent in that order.
 */
abstract class BaseDialogFragment : DialogFragment() {

    protected lateinit var mContext: Context

    abstract fun getDialogDefaultTag(): String

    abstract fun getDialogViewId(): Int

    abstract fun initData(dialogView: View)

    abstract fun initEvent(dialogView: View)

    abstract fun initView(dialogView: View)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dialogView = inflater.inflate(getDialogViewId(), container, false)
        initView(dialogView)
        initData(dialogView)
        initEvent(dialogView)
        return dialogView
    }

    fun closeDialog() {
        dismissAllowingStateLoss()
    }

    fun showDialogByDefaultTag(manager: FragmentManager) {
        show(manager, getDialogDefaultTag())
    }
}
