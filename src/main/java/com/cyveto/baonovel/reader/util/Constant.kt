/*
 * Chapter cache location and file suffix shared by BookManager; BOOK_CACHE_PATH ends in a
 * separator, so a book id is appended directly.
 */
package com.cyveto.baonovel.reader.util

import com.cyveto.baonovel.base.MyApp
import java.io.File

object Constant {
    /** Chapter cache: BOOK_CACHE_PATH + bookId + "/" + chapter title + SUFFIX_NB. */
    @JvmField
    val BOOK_CACHE_PATH: String = MyApp.sMyApplication.cacheDir.absolutePath + File.separator + "book_cache" + File.separator

    const val SUFFIX_NB = ".nb"
}
