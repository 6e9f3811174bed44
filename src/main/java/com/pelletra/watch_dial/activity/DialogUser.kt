/*
 * Avatar picker dialog that is pinned under the top of the screen, spans the full width and leaves
 * the content behind it undimmed. The avatars scroll in a horizontal list. Tapping an item sends
 * its position to the listener given through setListener. Tapping the root layout dismisses the
 * dialog. The listener must be set before any item is tapped.
 */
package com.pelletra.watch_dial.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelletra.common.utils.DensityUtils
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.UserSwitchAdapter
import com.pelletra.watch_dial.entity.Avatar

class DialogUser(private val context: Context, private val avatarList: ArrayList<Avatar>): Dialog(context,R.style.MyDialogStyle) {

    private var userSwitchListener: UserSwitchListener? = null

    /**
     * Lazy, so the adapter is created in initView over the caller's list instance.
     */
    private val mAdapter by lazy {
        UserSwitchAdapter(avatarList, R.layout.user_switch_item)
    }

    /**
     * Lazy, so findViewById runs only after setContentView in onCreate.
     */
    private val recyclerView by lazy {
        findViewById<RecyclerView>(R.id.recyclerView)
    }

    fun setListener(listener: UserSwitchListener){
        userSwitchListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        this.setContentView(R.layout.dialog_user_switch)
        this.setCanceledOnTouchOutside(true)
        val dialogWindow = this.window ?: return
        val attrributes = dialogWindow.attributes
        attrributes.width = DensityUtils.deviceWidth(context)
        // A 45dp offset used both as the top position and as the height reduction, so the window
        // runs from 45dp down to the bottom of the usable area.
        val dp41 = DensityUtils.dp2px(context,45f)
        attrributes.height = getUsableHeight(context) - dp41
        //设置窗口在屏幕顶部TOP
        attrributes.y = dp41
        attrributes.gravity = Gravity.TOP
        //设置透明
        attrributes.dimAmount = 0f
        // Clearing the dim flag together with a zero dimAmount keeps the screen behind the dialog
        // at full brightness.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialogWindow.attributes = attrributes
        initView()
    }

    /**
     * 可用窗口高度
     */
    private fun getUsableHeight(activity: Context): Int {
        // For an Activity, the height is the visible display frame, which excludes areas such as
        // the status bar. Other contexts fall back to the full device height.
        if (activity is Activity) {
            val r = Rect()
            (activity as Activity).window.decorView.getWindowVisibleDisplayFrame(r)
            return r.height()
        }
        return DensityUtils.deviceHeight(context)
    }

    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false)
        recyclerView.adapter = mAdapter

        //设置根布局的点击事件
        val ll_root  = findViewById<LinearLayout>(R.id.ll_root)
        // The root fills the window, so a tap anywhere outside an item closes the dialog.
        ll_root.setOnClickListener {
            dismiss()
        }
        // The position is an index into avatarList.
        mAdapter.setOnItemClickListener { adapter, view , position ->
            userSwitchListener!!.onEventListener(position)
        }
    }

    interface UserSwitchListener{
        fun onEventListener(position: Int)
    }
}
