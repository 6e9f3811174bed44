/*
 * Screen reached from a web page that checks the path of the activity's intent data. A path
 * containing "openApp" sends the same URI on to MainActivity and closes this screen; any other
 * path, or no data or path at all, just closes it. onCreate and onNewIntent both run
 * handleJumpSelect, which reads getIntent().
 */
package com.pelletra.watch.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * h5跳转原生页面
 */
class SchemeFromH5Activity: AppCompatActivity(){


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleJumpSelect()

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleJumpSelect()
    }

    private fun handleJumpSelect(){
        intent?.data?.let {
            it.path?.let {
                // A path such as /openApp/home contains the word and jumps on, while /close does
                // not and only finishes.
                if (it.contains("openApp")){
                    handleJump()
                } else{
                    handleFinish()
                }
                // Returning here stops the finish() below from running too; that line is reached
                // only when data or its path is null.
                return
            }
        }

        finish()
    }

    companion object{
        fun handleBrowserEvoke(activity: Activity, browserIntent: Intent?){
            runCatching {
                val data = browserIntent?.data
                val path = data?.path
                if (path != null) {
                    path.contains("openApp")
                }
            }.exceptionOrNull().apply {
                this?.printStackTrace()
            }

        }
    }



    private fun handleJump(){
        // 跳转到 home 用来等价与打开APP
        val intent = Intent(this, MainActivity::class.java)
        // The incoming URI goes along so MainActivity can act on the same link; with no data the
        // intent is sent without one.
        val data = getIntent().getData()
        if (data != null) {
            intent.data = data
        }
        startActivity(intent)
        finish()
    }

    private fun handleFinish(){
        finish()
    }

}
