/*
 * Holds one reassignable course name; equality and hashing depend only on that name.
 */
package com.pelletra.function.entity

data class CourseCell(
    var courseName: String // 课程名称
)
