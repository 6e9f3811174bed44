/*
 * Groups a week value with separate mutable morning and afternoon lists of CourseCell.
 */
package com.pelletra.function.entity

data class CourseList(
    var week: Int, // 星期

    var morningCourse: MutableList<CourseCell>, // 上午

    var afternoonCourse: MutableList<CourseCell> // 下午
)
