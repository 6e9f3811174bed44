/*
 * Holds step count, kilocalories, kilometres and target step, each as a read-only string.
 */
package com.pelletra.function.entity

data class Step(val step: String, val kilocalorie: String, val kilometre: String,val targetStep: String)
