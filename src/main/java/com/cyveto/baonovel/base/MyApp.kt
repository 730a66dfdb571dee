package com.cyveto.baonovel.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.cyveto.baonovel.start.event.CalculateShowAdEvent
import com.cyveto.baonovel.start.event.IsShowAdEvent
import com.cyveto.baonovel.utils.SharedPreferencesTool
import com.cyveto.baonovel.utils.ToastAdUtil
import com.cyveto.baonovel.utils.ToastUtil
import com.cyveto.baonovel.utils.loadCallback.ErrorCallback
import com.kingja.loadsir.core.LoadSir
import org.greenrobot.eventbus.EventBus

class MyApp : Application() {

    companion object {
        lateinit var sMyApplication: Application

        /**
         * Set-up that waits for the user's consent to the privacy protocol: run from onCreate when
         * consent was given earlier, or by StartModel right after the user agrees.
         */
        fun initProject() {
            LoadSir.beginBuilder().addCallback(ErrorCallback()).commit()
        }
    }

    /** Activities between onStart and onStop; 0 means the app is in the background. */
    private var mStartedActivities = 0
    private var isBackground = false

    override fun onCreate() {
        super.onCreate()
        sMyApplication = this
        ToastUtil.createToast()
        ToastAdUtil.createToast()
        // MainActivity times the stay in the background to decide on a warm-start splash ad.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (mStartedActivities++ == 0 && isBackground) {
                    isBackground = false
                    EventBus.getDefault().post(IsShowAdEvent())
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--mStartedActivities == 0) {
                    isBackground = true
                    EventBus.getDefault().post(CalculateShowAdEvent())
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        if (SharedPreferencesTool.getSharedPreferencesBoolean("USER_PROTOCOL_IS_AGREE", false)) {
            initProject()
        }
    }
}
