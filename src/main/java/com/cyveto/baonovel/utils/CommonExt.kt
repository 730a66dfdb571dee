/*
 * Helpers shared by the screens, holding one piece of global state: the last accepted click time
 * behind isClick. Server payloads pass through decodeResponse, which decrypts and then parses with
 * Gson. conversionData builds ad rows, and isScopeTime and isAdBeyondNum gate them. The remaining
 * helpers wrap Android calls for device info, units, views and delayed LoadSir switches through
 * PostUtil. Device helpers dereference MyApp.sMyApplication, so it must be set before they run.
 */
package com.cyveto.baonovel.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.room.AdConfigurationBean
import com.cyveto.baonovel.room.AdWatchBean
import com.cyveto.baonovel.room.AdWatchDao
import com.cyveto.baonovel.start.api.bean.AdResponse
import com.cyveto.baonovel.start.api.bean.Des3Bean
import com.cyveto.baonovel.utils.retrofit.CHANNEL
import com.google.gson.Gson
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

// Helpers called from many screens. Where callers use two forms (plain call and extension), the
// extension carries its own @JvmName; Java calls the plain form as CommonExtKt.x(...).

/* ------------------------------------------------------------------ navigation, events */

fun enterActivity(context: Context, cls: Class<*>) {
    val intent = Intent(context, cls)
    // Android throws when an activity is started from a non-Activity context without
    // FLAG_ACTIVITY_NEW_TASK, so services and the application context get a new task.
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

@JvmName("enterActivityExt")
fun Context.enterActivity(cls: Class<*>) = enterActivity(this, cls)

fun eventBusRegister(subscriber: Any) {
    // EventBus throws when a subscriber registers twice, and this check makes repeated calls
    // harmless.
    if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
}

fun eventBusUnRegister(subscriber: Any) {
    if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
}

@JvmName("eventBusRegisterExt")
fun Any.eventBusRegister() = eventBusRegister(this)

@JvmName("eventBusUnRegisterExt")
fun Any.eventBusUnRegister() = eventBusUnRegister(this)

/**
 * Every caller shares this value, so the throttle is app-wide: a tap on one button also blocks any
 * other button for the rest of the 500 ms.
 */
private var sLastClickTime = 0L

/** Click throttle: false for a click within 500 ms of the last accepted one. */
fun isClick(): Boolean {
    val now = System.currentTimeMillis()
    // Example: after a click is accepted at 1000 ms, a click at 1300 returns false and keeps 1000;
    // a click at 1500 is 500 later, not under it, so it passes.
    if (now - sLastClickTime < 500) return false
    sLastClickTime = now
    return true
}

/* ------------------------------------------------------------------ server data */

/** Decrypts the data of a Des3Bean and parses it into clazz; null when there is nothing to parse. */
fun decodeResponse(response: BaseResponse, clazz: Class<*>): Any? =
    Gson().fromJson(Des3Util.decode((response as Des3Bean).data), clazz)

/**
 * Both forms throw ClassCastException when the response is not a Des3Bean. An undecryptable
 * payload becomes "", which Gson turns into null.
 */
@JvmName("decodeResponseExt")
fun BaseResponse.decodeResponse(clazz: Class<*>): Any? = decodeResponse(this, clazz)

/** The stored form of one configured ad. */
fun conversionData(adBean: AdResponse.AdListDTO, adVersion: String): AdConfigurationBean =
    AdConfigurationBean().apply {
        // ad_app_id, display_num, new_user_ignore, read_time_ignore and update_time are not copied
        // into the row.
        position = adBean.position
        ad_key = adBean.ad_key
        adver_code = adBean.adver_code
        rit = adBean.rit
        start_time = adBean.start_time
        end_time = adBean.end_time
        start_effect_time = adBean.start_effect_time
        end_effect_time = adBean.end_effect_time
        // This is the position's ad_version, so every row from one position shares it.
        position_ad_version = adVersion
    }

/**
 * True when now lies inside the ad's date range (start_time..end_time, "yyyy-MM-dd HH:mm:ss") and
 * inside its daily window (start_effect_time..end_effect_time, "HH:mm:ss"; a window whose start is
 * after its end runs over midnight). An empty bound does not limit; an unreadable one excludes the ad.
 */
fun isScopeTime(bean: AdConfigurationBean?): Boolean {
    if (bean == null) return false
    return try {
        val now = System.currentTimeMillis()
        // A fresh formatter on each call means no SimpleDateFormat instance is shared between
        // threads. Bounds are read in the device's default time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val inDates = (bean.start_time.isEmpty() || now >= dateFormat.parse(bean.start_time)!!.time) &&
                (bean.end_time.isEmpty() || now <= dateFormat.parse(bean.end_time)!!.time)
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.US)
        fun time(text: String, empty: String) = timeFormat.parse(text.ifEmpty { empty })!!.time
        // Formatting now as "HH:mm:ss" and parsing it back drops the date, so today, from and to
        // fall on the same day and compare as times of day.
        val today = time(timeFormat.format(Date(now)), "")
        val from = time(bean.start_effect_time, "00:00:00")
        // Seconds are truncated, so a moment 0.8 s past 23:59:59 still falls inside the default
        // window.
        val to = time(bean.end_effect_time, "23:59:59")
        // Example: a window from 22:00:00 to 06:00:00 has from > to, so 23:30:00 passes the first
        // test and 05:00:00 passes the second, while 12:00:00 fails both.
        val inDay = if (from <= to) today in from..to else today >= from || today <= to
        inDates && inDay
    } catch (e: Exception) {
        // A bound in any other format makes parse throw, and the ad is logged and left out.
        LogTool.logE("isScopeTime", e.toString())
        false
    }
}

@JvmName("isScopeTimeExt")
fun AdConfigurationBean.isScopeTime(): Boolean = isScopeTime(this)

/**
 * True when the ad adKey of position has been shown display_num times already. Otherwise the show
 * about to happen is counted: ad_display_num + 1, saved through dao. An ad without a watch record
 * has no cap.
 */
fun isAdBeyondNum(adKey: String?, position: String?, watchList: List<AdWatchBean?>?, dao: AdWatchDao?): Boolean {
    // Null entries are skipped, and the first record matching both ad_key and position decides.
    val watch = watchList?.firstOrNull { it != null && it.ad_key == adKey && it.position == position }
        ?: return false
    // Example: with display_num 3 and ad_display_num 2, the ad passes and the count is saved as 3;
    // the next call sees 3 >= 3 and returns true. A display_num of 0 blocks the ad from the first
    // call.
    if (watch.ad_display_num >= watch.display_num) return true
    // The increment changes the object inside watchList, so later calls with the same list see it
    // even when dao is null and nothing is saved.
    watch.ad_display_num++
    dao?.insertAdWatch(watch)
    return false
}

@JvmName("isAdBeyondNumExt")
fun String?.isAdBeyondNum(position: String?, watchList: List<AdWatchBean?>?, dao: AdWatchDao?): Boolean =
    isAdBeyondNum(this, position, watchList, dao)

/** Whether both times fall on the same calendar day. */
fun isSameDate(time1: Long, time2: Long): Boolean {
    // Both calendars use the default time zone and compare year plus day-of-year, so 23:59 and
    // 00:01 of the next day count as different days.
    val c1 = Calendar.getInstance().apply { timeInMillis = time1 }
    val c2 = Calendar.getInstance().apply { timeInMillis = time2 }
    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
            c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
}

/* ------------------------------------------------------------------ device and app */

fun getAndroidID(): String? =
    Settings.Secure.getString(MyApp.sMyApplication.contentResolver, Settings.Secure.ANDROID_ID)

fun getUUID(): String = UUID.randomUUID().toString()

fun getAppVersionName(): String? = try {
    // Null when the package lookup fails or the manifest sets no version name.
    MyApp.sMyApplication.packageManager.getPackageInfo(MyApp.sMyApplication.packageName, 0).versionName
} catch (e: PackageManager.NameNotFoundException) {
    null
}

/** Channel from the manifest meta-data "CHANNEL", else the build's CHANNEL. */
fun getChannelName(): String? = try {
    val info: ApplicationInfo = MyApp.sMyApplication.packageManager
        .getApplicationInfo(MyApp.sMyApplication.packageName, PackageManager.GET_META_DATA)
    // Missing meta-data, a missing CHANNEL key or a failed lookup all fall back to the compiled
    // CHANNEL.
    info.metaData?.getString("CHANNEL") ?: CHANNEL
} catch (e: PackageManager.NameNotFoundException) {
    CHANNEL
}

/** SHA1 of the package's signing certificate as upper-case hex pairs "AB:CD:..."; "" when unknown. */
@Suppress("DEPRECATION")
fun getSingInfo(context: Context, packageName: String): String = try {
    // Only the first signature is hashed. SHA1 gives 20 bytes, so the result is 20 pairs such as
    // "0A:FF:...". %02X prints a negative Byte unsigned, so -1 becomes FF.
    val signatures = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    if (signatures.isNullOrEmpty()) "" else MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray())
        .joinToString(":") { "%02X".format(it) }
} catch (e: Exception) {
    ""
}

@Suppress("DEPRECATION")
fun Context.isNetworkConnected(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network the info is null, so the result is false.
    return manager.activeNetworkInfo?.isConnected == true
}

/** Hides the soft keyboard; works with any context, an Activity's focused view or not. */
@Suppress("DEPRECATION")
fun hideKeyboard(context: Context) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val view = (context as? Activity)?.currentFocus
    // Without a focused view there is no window token, so the keyboard is toggled instead, and
    // only while it is taking text.
    if (view != null) imm.hideSoftInputFromWindow(view.windowToken, 0)
    else if (imm.isAcceptingText) imm.toggleSoftInput(0, 0)
}

/** Deletes the directory at this path with everything in it. */
fun String.deleteDirectory(): Boolean = File(this).deleteRecursively()

/* ------------------------------------------------------------------ sizes, colours, views */

fun sp2px(sp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().displayMetrics)

/**
 * Uses the system display metrics rather than an app context, so 16 dp at density 2.0 gives 32 px.
 * sp2px also applies the user's font scale.
 */
fun conversionDp2px(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

fun getResourcesColor(@ColorRes id: Int): Int = ContextCompat.getColor(MyApp.sMyApplication, id)

fun TextView.setContentColor(@ColorRes id: Int) = setTextColor(getResourcesColor(id))

/** Height of the system status bar in px, 0 when unknown. */
fun getStatusBarHeight(): Int {
    val resources = Resources.getSystem()
    // The framework dimen is looked up by name, and a result of 0 from getIdentifier means the
    // platform has none.
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

/** Top padding of the status bar height, for views drawn under a transparent status bar. */
fun View.setStatusBarHeight() = setPadding(paddingLeft, getStatusBarHeight(), paddingRight, paddingBottom)

/** true: VISIBLE, false: GONE. */
fun setVisible(view: View, visible: Boolean) {
    // GONE also frees the view's layout space.
    view.visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setVisibleExt")
fun View.setVisible(visible: Boolean) = setVisible(this, visible)

fun setVerticalLinearRecyclerView(recyclerView: RecyclerView, context: Context, adapter: RecyclerView.Adapter<*>) {
    recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    recyclerView.adapter = adapter
}

@JvmName("setVerticalLinearRecyclerViewExt")
fun RecyclerView.setVerticalLinearRecyclerView(context: Context, adapter: RecyclerView.Adapter<*>) =
    setVerticalLinearRecyclerView(this, context, adapter)

fun RecyclerView.setHorizontalLinearRecyclerView(context: Context, adapter: RecyclerView.Adapter<*>) {
    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    this.adapter = adapter
}

fun RecyclerView.setGridRecyclerView(context: Context, adapter: RecyclerView.Adapter<*>, spanCount: Int) {
    // spanCount sets the columns of a vertical grid and must be at least 1, or GridLayoutManager
    // throws.
    layoutManager = GridLayoutManager(context, spanCount)
    this.adapter = adapter
}

/* ------------------------------------------------------------------ LoadSir */

fun LoadService<*>.postSuccessDelayed() = PostUtil.postSuccessDelayed(this)

/**
 * Both LoadSir helpers use PostUtil's 300 ms default and switch pages on the main thread.
 */
fun LoadService<*>.postCallbackDelayed(clazz: Class<out Callback>) = PostUtil.postCallbackDelayed(this, clazz)
