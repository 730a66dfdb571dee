/*
 * Wraps one private preferences file behind static put, get and remove calls. The file is opened
 * on first use from the application object. Writes use apply, so they are queued to disk while
 * reads see the new value at once. Each getter must ask for the same type that was written under
 * that key.
 */
package com.cyveto.baonovel.utils

import android.content.Context
import android.content.SharedPreferences
import com.cyveto.baonovel.base.MyApp

/**
 * 使用的时候直接调用，使用前判断空值
 */
class SharedPreferencesTool {

    companion object {

        private const val file_name = "my_app_file" // 文件名称

        /**
         * Lazy, so the file opens at the first call, and MyApp.sMyApplication must already be set
         * by then.
         */
        private val prefs: SharedPreferences by lazy {
            MyApp.sMyApplication.getSharedPreferences(file_name, Context.MODE_PRIVATE)
        }

        fun clearPreference() {
            prefs.edit().clear().apply()
        }

        fun clearPreference(key: String) {
            prefs.edit().remove(key).apply()
        }

        /**
         * Accepts only Long, String, Int, Boolean or Float. Null or any other type, for example a
         * Double, writes nothing and leaves an existing value in place.
         */
        fun putSharedPreferences(name: String, value: Any?) {
            when {
                value == null -> return
                value is Long -> prefs.edit().putLong(name, value).apply()
                value is String -> prefs.edit().putString(name, value).apply()
                value is Int -> prefs.edit().putInt(name, value).apply()
                value is Boolean -> prefs.edit().putBoolean(name, value).apply()
                value is Float -> prefs.edit().putFloat(name, value).apply()
            }
        }

        fun getSharedPreferencesInt(name: String, default: Int): Int {
            return prefs.getInt(name, default)
        }

        fun getSharedPreferencesString(name: String): String? {
            return prefs.getString(name, "")
        }

        fun getSharedPreferencesBoolean(name: String, default: Boolean): Boolean {
            return prefs.getBoolean(name, default)
        }

        /**
         * The Android preferences API throws ClassCastException if the key holds a non-Long value,
         * for example one saved through putSharedPreferences as an Int.
         */
        fun getSharedPreferencesLong(name: String, default: Long): Long {
            return prefs.getLong(name, default)
        }
    }
}
