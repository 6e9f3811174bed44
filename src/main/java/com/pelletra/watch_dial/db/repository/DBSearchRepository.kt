/*
 * Exposes search history stored in the local database, passing reads, deletes and saves to the
 * chat DAO. Each call switches to Dispatchers.IO, so a caller can run it from a coroutine on the
 * main thread.
 */
package com.pelletra.watch_dial.db.repository

import com.pelletra.baselib.db.ChatRecordDao
import com.pelletra.baselib.db.DBManager
import com.pelletra.common.entity.HistorySearchData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 搜索仓库
 */
object DBSearchRepository {
    /**
     * This is resolved on first use, so DBManager.db must be initialised before any method here
     * runs.
     */
    private val dao: ChatRecordDao by lazy {
        DBManager.db.chatDao()
    }

    suspend fun historyData(waAcctId: String): List<HistorySearchData> {
        return withContext(Dispatchers.IO) {
            dao.historyData(waAcctId)
        }
    }

    suspend fun deleteHistoryDBData(waAcctId: String): Int {
        return withContext(Dispatchers.IO) {
            dao.deleteHistoryDBData(waAcctId)
        }
    }

    suspend fun deleteHistoryByContent(waAcctId: String, searchName: String): Int {
        return withContext(Dispatchers.IO) {
            dao.deleteHistoryByContent(waAcctId, searchName)
        }
    }

    /**
     * Returns the DAO's Long result unchanged.
     */
    suspend fun saveHistoryData(contacts: HistorySearchData): Long {
        return withContext(Dispatchers.IO) {
            dao.insertAndLimit(contacts)
        }
    }


}
