/*
 * Shows a full-width popup where the user types a phone number, clears it, picks one from
 * contacts, cancels, or confirms. The constructor binds the views, wires the listeners and sets
 * the focus and keyboard options, in that order. showWithDim finds the Activity behind the anchor,
 * places a translucent black overlay on its decor view, then shows the popup. Every dismiss() call
 * removes that overlay. Confirm passes the trimmed number to onConfirmClickListener only when it
 * passes the length and digit check; otherwise it shows a toast.
 */
package com.pelletra.function.dialog

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R

class SosPopupWindow(context: Context) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.dialog_add_sos, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {
    
    // 视图引用
    private lateinit var etPhone: EditText
    private lateinit var ivDel: ImageView
    private lateinit var tvAddContacts: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvSure: TextView
    
    // 半透明背景
    private var dimView: View? = null
    /**
     * Sets the overlay alpha: (255 * 0.5).toInt() gives 127 out of 255.
     */
    private var dimAmount = 0.5f
    
    // 回调接口
    var onConfirmClickListener: ((String) -> Unit)? = null
    var onCancelClickListener: (() -> Unit)? = null
    var onAddContactsClickListener: (() -> Unit)? = null
    
    /**
     * setupListeners reads the lateinit view fields, so initializeView must run first; in the
     * other order those reads throw UninitializedPropertyAccessException.
     */
    init {
        initializeView()
        setupListeners()
        configurePopup()
    }
    
    /**
     * 初始化视图
     */
    private fun initializeView() {
        contentView?.let { view ->
            etPhone = view.findViewById(R.id.et_phone)
            ivDel = view.findViewById(R.id.iv_del)
            tvAddContacts = view.findViewById(R.id.tv_add_contacts)
            tvCancel = view.findViewById(R.id.tv_cancel)
            tvSure = view.findViewById(R.id.tv_sure)
            
            // 初始状态
            updateConfirmButtonState()
        }
    }
    
    
    /**
     * 添加半透明黑色背景
     */
    private fun addDimBackground(activity: Activity) {
        val decorView = activity.window.decorView as ViewGroup
        // 移除已有遮罩，避免重复添加
        removeDimBackground()
        dimView = View(activity).apply {
            setBackgroundColor(Color.argb((255 * dimAmount).toInt(), 0, 0, 0))
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            
            // Goes through the overridden dismiss(), so the overlay removes itself along with the
            // popup.
            setOnClickListener {
                dismiss()
            }
        }
        // Added as the last child of the decor view, so it draws over all activity content; the
        // popup shows in its own window above it.
        decorView.addView(dimView)
    }
    
    /**
     * 移除半透明黑色背景
     */
    private fun removeDimBackground() {
        dimView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            // Clearing the reference makes later calls no-ops until a new overlay is added.
            dimView = null
        }
    }
    
    /**
     * 设置监听器
     */
    private fun setupListeners() {
        // 手机号输入监听
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every edit, including clears made by the delete icon or clearInput().
            override fun afterTextChanged(s: Editable?) {
                updateDeleteButtonVisibility(s?.toString())
                updateConfirmButtonState()
            }
        })
        
        // 删除按钮点击
        ivDel.setOnClickListener {
            etPhone.text?.clear()
        }
        
        // 从手机通讯录添加
        tvAddContacts.setOnClickListener {
            onAddContactsClickListener?.invoke()
        }
        
        // 取消按钮
        tvCancel.setOnClickListenerWithThrottle {
            onCancelClickListener?.invoke()
            dismiss()
        }
        
        // 确定按钮
        tvSure.setOnClickListenerWithThrottle {
            // Null text becomes "", which fails validation and shows the toast.
            val phoneNumber = etPhone.text?.toString()?.trim() ?: ""
            if (isValidPhoneNumber(phoneNumber)) {
                onConfirmClickListener?.invoke(phoneNumber)
                dismiss()
            } else {
                // 显示错误提示
                ToastUtil.show("号码错误，请输入3至11位数字")
            }
        }
    }
    
    /**
     * 配置PopupWindow
     */
    private fun configurePopup() {
        // 设置焦点和其他属性
        isFocusable = true
        isOutsideTouchable = false
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Keeps the soft keyboard available for the EditText, and ADJUST_RESIZE lets the window
        // resize around it.
        inputMethodMode = INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }
    
    /**
     * 更新删除按钮可见性
     */
    private fun updateDeleteButtonVisibility(text: String?) {
        // Checks the untrimmed text: "" hides the icon, but "1" or a string of only spaces shows
        // it.
        ivDel.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
    
    /**
     * 校验当前输入的手机号
     */
    private fun updateConfirmButtonState() {
        val phoneNumber = etPhone.text?.toString()?.trim() ?: ""
        // The Boolean result is not stored or applied to any view here.
        isValidPhoneNumber(phoneNumber)
    }
    
    /**
     * 验证手机号格式
     */
    private fun isValidPhoneNumber(phone: String): Boolean {
        // Accepts 3 to 15 characters that are all digits: "110" and "13800138000" pass, while
        // "12", "12a4" and a 16-digit string fail; isDigit also accepts non-ASCII Unicode digits.
        return phone.length in 3..15 && phone.all { it.isDigit() }
    }
    
    /**
     * 设置手机号
     */
    fun setPhoneNumber(phone: String) {
        etPhone.setText(phone)
        // Moves the cursor to the end of the inserted number.
        etPhone.setSelection(phone.length)
    }
    
    /**
     * 获取当前输入的手机号
     */
    fun getPhoneNumber(): String {
        return etPhone.text?.toString()?.trim() ?: ""
    }
    
    /**
     * 清空输入
     */
    fun clearInput() {
        etPhone.text?.clear()
    }
    
    
    /**
     * The offsets are 0,0, so the popup sits exactly at the given gravity edge of the parent's
     * window.
     */
    private fun showAtLocation(parentView: View, gravity: Int = Gravity.BOTTOM) {
        showAtLocation(parentView, gravity, 0, 0)
    }
    
    /**
     * 安全地显示PopupWindow
     */
    fun showWithDim(anchor: View, gravity: Int = Gravity.BOTTOM) {
        // Returns without showing anything when no Activity is in the context chain, such as with
        // an application context.
        val activity = getActivityFromContext(anchor.context) ?: return
        addDimBackground(activity)
        showAtLocation(anchor, gravity)
    }
    
    /**
     * 从Context获取Activity
     */
    private fun getActivityFromContext(context: Context): Activity? {
        var currentContext = context
        // Unwraps baseContext layers until it reaches an Activity, or a context that is not a
        // wrapper.
        while (currentContext is ContextWrapper) {
            if (currentContext is Activity) {
                return currentContext
            }
            currentContext = currentContext.baseContext
        }
        return null
    }
    
    override fun dismiss() {
        // Removes the overlay before closing, on every path that calls dismiss().
        removeDimBackground()
        super.dismiss()
    }
}
