/*
 * Declares the version-3 Room schema with four entity tables, all reached through one DAO; the
 * version must stay in step with DBManager's migrations.
 */
package com.pelletra.baselib.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.pelletra.common.entity.ChatRecordBean
import com.pelletra.common.entity.GroupChatRecordBean
import com.pelletra.common.entity.HistorySearchData
import com.pelletra.common.entity.UserProfileBean

@Database(entities = [ChatRecordBean::class, HistorySearchData::class, GroupChatRecordBean::class, UserProfileBean::class], version = 3)
abstract class RoomDB : RoomDatabase() {
    abstract fun chatDao(): ChatRecordDao
}
