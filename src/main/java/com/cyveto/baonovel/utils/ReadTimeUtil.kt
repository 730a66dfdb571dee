/*
 * Counts reading time in whole seconds in a background coroutine, adding one second per tick to a
 * total that persists across sessions. The loop writes the total to SharedPreferencesTool under
 * "USER_READ_TIME" after every tick and sends it to the server through modifyInfo every 300 ticks.
 * startCountTime reloads the stored total before counting, and stopCountTime clears the flag the
 * loop tests. isFreeReadTime reads the stored value rather than mSecond, so it sees the total as
 * of the last completed tick.
 */
package com.cyveto.baonovel.utils

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.start.api.bean.ModifyInfoRequest
import com.cyveto.baonovel.utils.retrofit.RetrofitApi
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ReadTimeUtil{
    private var mSecond = 0L           // 计算秒数
    private var mDaySecond = 24*60*60   // 每天时间
    /**
     * Ticks since the last upload. startCountTime does not reset it, so a partial count carries
     * into the next session.
     */
    private var updateTime = 0             // 修改请求
    private var isReadTime :Boolean = true
    private var mJob: Job? = null

    fun startCountTime() {
        // Resumes from the persisted total, so time read in earlier runs of the app keeps adding
        // up instead of restarting at zero.
        mSecond = SharedPreferencesTool.getSharedPreferencesLong("USER_READ_TIME", 0)
        isReadTime = true
        // The loop checks isReadTime once per tick, so it ends within about a second of
        // stopCountTime. A loop still running from an earlier start is cancelled first, so only
        // one loop counts.
        mJob?.cancel()
        mJob = CoroutineScope(Dispatchers.IO).launch {
            while (isReadTime) {
                delay(1000)
                mSecond++
                updateTime++
                if(updateTime >= 300) { //每5分钟上传一次服务器
                    updateTime = 0
                    modifyInfo()
                }
                // Saved on every tick, after any upload, so the stored total never lags by more
                // than one second.
                SharedPreferencesTool.putSharedPreferences("USER_READ_TIME", mSecond)
            }
        }
    }

    fun stopCountTime() {
        isReadTime = false
    }

    fun isFreeReadTime(time: Long): Boolean {
        // Compares the persisted total with the limit, inclusive. With time = 600, a total of 600
        // gives true and 601 gives false.
        return SharedPreferencesTool.getSharedPreferencesLong("USER_READ_TIME", 0) <= time
    }
    
    /**
     * 修改信息
     */
    internal fun modifyInfo() {
        val mModifyInfoRequest = ModifyInfoRequest()
        // Sends the whole running total as a string, not the seconds since the previous upload.
        mModifyInfoRequest.read_duration = mSecond.toString()
        RetrofitApi.START_API.modifyInfo(mModifyInfoRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<BaseResponse> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onSuccess(json: BaseResponse) {
                            LogTool.logD("modifyInfo", "成功上传")
                    }

                    // A failed upload is dropped. The next upload, 300 ticks later, carries the
                    // newer total.
                    override fun onError(e: Throwable) {
                    }
                })
    }
}
