/*
 * Runs DBSearchRepository reads and writes for search history inside BaseViewModel's launch and
 * publishes reads to searchList. Deleting one entry or saving an entry then reloads the history
 * for that account, so observers get the new list; clearing all history does not reload.
 */
package com.pelletra.watch_dial.viewmodel

import androidx.lifecycle.MutableLiveData
import com.pelletra.baselib.BaseViewModel
import com.pelletra.common.entity.HistorySearchData
import com.pelletra.watch_dial.db.repository.DBSearchRepository

class SearchDbViewModel : BaseViewModel() {
    var searchList = MutableLiveData<List<HistorySearchData>>()
    var update = MutableLiveData<Int>()
    fun historyData(waAcctId: String) {
        launch {
            searchList.value = DBSearchRepository.historyData(waAcctId)
        }
    }

    fun deleteHistoryDBData(waAcctId: String) {
        launch {
            DBSearchRepository.deleteHistoryDBData(waAcctId)
        }
    }

    fun deleteHistoryByContent(waAcctId: String, searchName: String) {
        launch {
            DBSearchRepository.deleteHistoryByContent(waAcctId, searchName)
            // Starts a second launch that reads the list again after the delete.
            historyData(waAcctId)
        }
    }

    fun saveHistoryData(waAcctId: String, data: HistorySearchData) {
        launch {
            DBSearchRepository.saveHistoryData(data)
            historyData(waAcctId)
        }
    }
}
