package com.pelletra.common.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each search is a new row because the id is generated; repeating a search name does not replace
 * the earlier row.
 */
@Entity(tableName = "HistorySearchData")
data class HistorySearchData(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    var searchName: String?,
    var userID: String?,
    var time: Long = 0L
)
