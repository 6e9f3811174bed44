/*
 * Counts down in one-second ticks. Each tick posts the remaining seconds to the view model's live
 * data and sets isRunning. The finish callback clears isRunning and posts 0.
 */
package com.pelletra.function.viewmodel

import android.os.CountDownTimer
import kotlin.jvm.internal.Ref

internal class FuncViewModelCountdownTimer(
    private val remainSecond: Ref.LongRef,
    private val model: FuncViewModel,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // This decrements before posting, so a counter that starts at 60 posts 59 on the first
        // tick.
        model.countDownLivedata.postValue((--remainSecond.element).toInt())
        model.isRunning = true
    }

    override fun onFinish() {
        model.isRunning = false
        model.countDownLivedata.postValue(0)
    }
}
