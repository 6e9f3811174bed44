/*
 * Holds the single Room database instance named "rtos_db", built lazily from NettyManager.baseApp
 * on first access to db. The builder registers the 2→3 migration and a callback that logs when the
 * database file is first created. The migration must produce tables matching the version-3
 * entities declared in RoomDB, because Room validates the schema when the database is opened.
 */
package com.pelletra.baselib.db

import android.util.Log
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.pelletra.common.NettyManager

object DBManager {
    private const val dbName = "rtos_db"

    /**
     * Adds a nullable sendUserID column to ChatRecordBean and creates the group-message and
     * profile tables. Column names, types and NOT NULL flags must match the entity classes
     * exactly, or Room's schema check fails after migrating.
     */
    internal val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE `ChatRecordBean` ADD COLUMN `sendUserID` TEXT")
            database.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `GroupChatRecordBean` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    `flagId` TEXT,
                    `text` TEXT,
                    `msgType` INTEGER NOT NULL,
                    `msgID` TEXT,
                    `timestamp` INTEGER,
                    `userID` TEXT,
                    `receiverID` TEXT,
                    `msgSendState` INTEGER NOT NULL,
                    `unRead` INTEGER NOT NULL,
                    `voiceData` BLOB,
                    `voiceDuration` INTEGER NOT NULL,
                    `callDuration` INTEGER NOT NULL,
                    `callStatus` INTEGER NOT NULL,
                    `lastObject` TEXT,
                    `messageIsFromMe` INTEGER,
                    `soundFilePath` TEXT,
                    `sendUserID` TEXT
                )
                """.trimIndent()
            )
            database.execSQL(
                """
                CREATE TABLE IF NOT EXISTS `UserProfileBean` (
                    `userId` TEXT NOT NULL,
                    `userName` TEXT,
                    `userAvatar` TEXT,
                    `updatedAt` INTEGER NOT NULL,
                    PRIMARY KEY(`userId`)
                )
                """.trimIndent()
            )
        }
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first callers share one builder result.
     */
    val db: RoomDB by lazy {
        Room.databaseBuilder(NettyManager.baseApp, RoomDB::class.java, dbName)
            .addCallback(DbCreateCallBack)
            .addMigrations(MIGRATION_2_3)
            .build()
    }

    private object DbCreateCallBack : RoomDatabase.Callback() {

        /**
         * Runs only when the database file is newly created, not when it is migrated from an older
         * version.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            Log.e("TAG", "first onCreate db version: ${db.version}")
        }
    }

}
