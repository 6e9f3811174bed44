/*
 * Wraps a mutable ArrayList of CourseList entries, so callers can add or remove entries in place.
 */
package com.pelletra.function.entity

import java.util.ArrayList

data class Course(
    val list: ArrayList<CourseList>
)
