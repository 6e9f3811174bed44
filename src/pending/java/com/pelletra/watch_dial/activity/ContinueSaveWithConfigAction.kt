package com.pelletra.watch_dial.activity

// ─── 余额不足提示弹窗 ────────────────────────────────────────────────────

private class ContinueSaveWithConfigAction(
    private val canSave: Boolean,
    private val context: DialMakeActivity
) : () -> Unit {
    override fun invoke() {
        // When saving is not allowed, the alert is posted to the button's queue instead of shown
        // inline.
        if (canSave)
            context.saveAndApply()
        else                // canSave == false（余额不足）
            context.btnSaveApply.post {
                context.showInsufficientBalanceAlert()
            }
    }
}
