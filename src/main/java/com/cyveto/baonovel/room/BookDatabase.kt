/*
 * Single Room database for the shelf, reading records, history, novel cache and ad data. It is
 * reached through one process-wide instance built on first use.
 */
package com.cyveto.baonovel.room

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.cyveto.baonovel.base.MyApp

/**
 * Because of fallbackToDestructiveMigration, raising version without a migration wipes every
 * table.
 */
@Database(
    entities = [BookcaseBean::class, BookRecordBean::class, ReadHistoryBean::class, NovelCacheBean::class,
        AdConfigurationBean::class, AdWatchBean::class],
    version = 1, exportSchema = false
)
abstract class BookDatabase : RoomDatabase() {
    abstract fun bookcaseDao(): BookcaseDao
    abstract fun bookDao(): BookDao
    abstract fun readHistoryDao(): ReadHistoryDao
    abstract fun novelCacheDao(): NovelCacheDao
    abstract fun adConfigurationDao(): AdConfigurationDao
    abstract fun adWatchDao(): AdWatchDao

    companion object {
        /**
         * Read and written only inside the synchronized getter, so two threads cannot build two
         * databases.
         */
        private var sInstance: BookDatabase? = null

        /** Same instance as getBookDatabase(), for callers that read it as a property. */
        val bookDatabase: BookDatabase
            @JvmName("bookDatabase") get() = getBookDatabase()

        /** Callers query on the main thread, hence allowMainThreadQueries. */
        @Synchronized
        fun getBookDatabase(): BookDatabase = sInstance ?: Room.databaseBuilder(
            MyApp.sMyApplication, BookDatabase::class.java, "book_database"
        ).allowMainThreadQueries().fallbackToDestructiveMigration().build().also { sInstance = it }
    }
}
