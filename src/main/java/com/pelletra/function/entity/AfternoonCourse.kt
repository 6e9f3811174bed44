/*
 * Holds one course name, which can be changed after creation.
 */
package com.pelletra.function.entity

data class AfternoonCourse(
    var courseName: String
)
