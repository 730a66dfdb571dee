/*
 * Posts and refreshes one notification (id 1001) for read-aloud playback, keeping the book title,
 * chapter title and cover in object state. createMusicNotification updates that state and posts at
 * once. A new cover URL starts a Glide load, and when the bitmap arrives the notification is
 * posted again. setMusicNotification rebuilds everything from SpeechUtil.isReading, so it has to
 * run again after each play/pause change for the icons to match. noticeCancelAll clears the title,
 * which turns later refreshes into no-ops.
 */
package com.cyveto.baonovel.reader.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.reader.service.SpeechService
import com.cyveto.baonovel.reader.voice.SpeechUtil

/**
 * The listening notification: book title, chapter title, cover, and a play/pause action that
 * reaches SpeechService with the extra "NOTIFICATION".
 */
object NoticeUtil {
    private const val CHANNEL_ID = "listen_book"
    private const val NOTICE_ID = 1001

    private var mTitle: String? = null
    private var mChapterTitle = ""
    private var mCoverUrl: String? = null
    private var mCover: Bitmap? = null

    private val manager: NotificationManager
        get() = MyApp.sMyApplication.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun createMusicNotification(title: String, chapterTitle: String, coverUrl: String) {
        mTitle = title
        mChapterTitle = chapterTitle
        // The same URL keeps the bitmap already loaded. A new URL drops the old cover, so the
        // first post shows none.
        if (coverUrl != mCoverUrl) {
            mCoverUrl = coverUrl
            mCover = null
            Glide.with(MyApp.sMyApplication).asBitmap().load(coverUrl).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // A load for an older URL that finishes late is ignored, so switching books
                    // quickly cannot show the wrong cover.
                    if (coverUrl == mCoverUrl) {
                        mCover = resource
                        setMusicNotification()
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }
        setMusicNotification()
    }

    /** Shows the notification again with the current play/pause state; nothing before createMusicNotification. */
    fun setMusicNotification() {
        // mTitle is null before the first createMusicNotification and after noticeCancelAll, so a
        // late cover callback cannot bring a cancelled notification back.
        val title = mTitle ?: return
        val context = MyApp.sMyApplication
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "听书", NotificationManager.IMPORTANCE_LOW))
        }
        val intent = Intent(context, SpeechService::class.java).putExtra("NOTIFICATION", 1)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every post reuse the same PendingIntent.
        val toggle = PendingIntent.getService(context, 0, intent, flags)
        val reading = SpeechUtil.isReading
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(if (reading) android.R.drawable.ic_media_play else android.R.drawable.ic_media_pause)
            .setContentTitle(title)
            .setContentText(mChapterTitle)
            .setLargeIcon(mCover)
            .setOngoing(reading)
            .setOnlyAlertOnce(true)
            .addAction(
                if (reading) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                if (reading) "暂停" else "播放", toggle
            )
            .build()
        manager.notify(NOTICE_ID, notification)
    }

    fun noticeCancelAll() {
        mTitle = null
        manager.cancelAll()
    }
}
