package com.pelletra.watch_dial.activity

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 完成保存并应用。
 */
internal suspend fun DialMakeActivity.finishSaveAndApply(zipFile: File) {
    val coverFile = withContext(Dispatchers.IO) { prepareCoverUploadFile() }
    // On a null cover, the loading state is undone and the button re-enabled so the user can
    // retry.
    if (coverFile == null) {
        dismissLoading()
        btnSaveApply.isEnabled = true
        toast("预览图处理失败")
        return
    }
    uploadZipAndSave(zipFile, coverFile)
}
