/*
 * Stores a Room row with a user's name and avatar, keyed by userId, plus an updatedAt value.
 */
package com.pelletra.common.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "UserProfile")
data class UserProfileBean(
    @PrimaryKey val userId: String,
    val userName: String?,
    val userAvatar: String?,
    val updatedAt: Long,
)
