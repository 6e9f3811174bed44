/*
 * Lambda with an empty body, so invoking it has no effect.
 */
package com.pelletra.function.fragment

private val ReconnectAction = {}
