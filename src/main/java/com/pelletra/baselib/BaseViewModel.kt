/*
 * Runs request blocks in viewModelScope, so they are cancelled when the ViewModel is cleared;
 * launch only logs a thrown Exception, while initiateRequest passes it to the caller's error
 * handler.
 */
package com.pelletra.baselib

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.apkfuns.logutils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    protected fun launch(block: suspend CoroutineScope.() -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    protected fun onError(e: Exception) {
        LogUtils.e("onError: $e")
    }

    protected fun initiateRequest(
        block: suspend CoroutineScope.() -> Unit,
        error: suspend (e: Exception) -> Unit
    ) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                // The error handler runs in the same coroutine and may itself suspend.
                error(e)
            }
        }
    }
}
