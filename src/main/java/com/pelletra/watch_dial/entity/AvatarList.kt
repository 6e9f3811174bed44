/*
 * Wraps a list of Avatar entries in one object.
 */
package com.pelletra.watch_dial.entity

class AvatarList(
    val list:List<Avatar>
)
