/*
 * Starts repository requests in coroutines through launch, and the repository writes each result
 * into the matching RespStateData for the UI to observe.
 */
package com.pelletra.me.viewmodel

import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.me.entity.ClassList
import com.pelletra.me.entity.Info
import com.pelletra.me.repository.HelpRepository

class HelpViewModel(private val rep: HelpRepository) : BaseViewModel() {

    var classList: RespStateData<ClassList> = RespStateData()
    var info: RespStateData<Info> = RespStateData()

    /**
     * This call and getHelpList both write into classList, so observers receive whichever result
     * arrives last.
     */
    fun getHelpClassList(classId: Int) {
        launch {
           rep.getHelpClassList(classId, classList)
        }
    }

    fun getHelpList(classId: Int) {
        launch {
            rep.getHelpList(classId, classList)
        }
    }

    fun getHelpInfo(helpId: Int) {
        launch {
            rep.getHelpInfo(helpId, info)
        }
    }
}
