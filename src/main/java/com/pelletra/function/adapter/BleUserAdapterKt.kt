/*
 * Declares one top-level string constant, exposed to Java under the BleUserAdapterKt class name.
 */
@file:JvmName("BleUserAdapterKt")

package com.pelletra.function.adapter

const val MORE_PLACEHOLDER_MAC = "__MORE__"
