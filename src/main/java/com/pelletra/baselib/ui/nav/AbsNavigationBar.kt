/*
 * Builds a navigation bar from a params object and mounts it into a view tree during construction.
 * The init block picks a parent container and inflates the layout from bindHeadLayout into it. It
 * then records that parent in the params and calls appleView, so the subclass can fill the views
 * through the protected setters. Every setter reaches its view through findViewByID, which throws
 * if mounting did not happen. Most setters act only on non-null, non-empty input, and the content
 * setters also make the view visible.
 */
package com.pelletra.baselib.ui.nav

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelletra.baselib.uitls.NoDoubleClickListener

abstract class AbsNavigationBar<P: AbsNavigationBar.Builder.AbsNavigationParams> constructor(@get:JvmName("getmParams") val mParams:P)
    : INavigationBar {

    private var mNavigationBarView: View? = null

    /**
     * Runs inside the superclass constructor, so a subclass's appleView executes before that
     * subclass's own property initializers. Subclass data should therefore come from mParams.
     */
    init {
        createNavigationBarBindView()
    }

    protected fun setBackgroundColor(viewID: Int,color:String?){

        // A null or empty color string leaves the inflated background unchanged.
        if (!TextUtils.isEmpty(color))
            findViewByID<View>(viewID).setBackgroundColor(Color.parseColor(color))
    }

    protected fun setText(viewId:Int,text: CharSequence?){
        val textView = findViewByID<TextView>(viewId)
        // Null or empty text leaves both the text and the visibility as the inflated layout set
        // them.
        if (text.isNullOrEmpty().not()){
            textView.visibility = View.VISIBLE
            textView.text = text
        }
    }

    protected fun setDrawable(viewId:Int,drawable: Drawable?){
        val textView = findViewByID<TextView>(viewId)
        if (drawable!=null){
            textView.visibility = View.VISIBLE
            // Sets the view background, not a compound drawable.
            textView.background = drawable
        }
    }

    protected fun setBackDrawable(viewId:Int,drawable: Drawable?){
        val textView = findViewByID<ImageView>(viewId)
        if (drawable!=null){
            textView.visibility = View.VISIBLE
            textView.background = drawable
        }
    }

    fun setRightImage(viewId:Int,resId:Int?){
        val textView = findViewByID<ImageView>(viewId)
        if (resId!=null){
            textView.visibility = View.VISIBLE
            textView.setImageResource(resId)
        }
    }

    protected fun setLeftDrawable(viewId:Int,drawable: Drawable?){
        val textView = findViewByID<TextView>(viewId)
        if (drawable!=null){
            textView.visibility = View.VISIBLE
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size. The call replaces all four drawable slots.
            drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            textView.setCompoundDrawables(drawable,null,null,null)
        }
    }

    fun setRightDrawable(viewId:Int,drawable: Drawable?){
        val textView = findViewByID<TextView>(viewId)
        if (drawable!=null){
            textView.visibility = View.VISIBLE
            drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
            textView.setCompoundDrawables(null,null,drawable,null)
        }
    }

    protected fun setTextColor(viewId:Int,color:String?){
        val textView = findViewByID<TextView>(viewId)
        if (color.isNullOrEmpty().not())
            textView.setTextColor(Color.parseColor(color))
    }


    protected fun setOnClickListener(viewID: Int,ol:View.OnClickListener?){
        // Passing null removes any existing listener.
        findViewByID<View>(viewID).setOnClickListener(ol)
    }

    protected fun setOnDoubleOnClickListener(viewID: Int,ol:View.OnClickListener?){
        // Wraps the listener in NoDoubleClickListener before installing it.
        findViewByID<View>(viewID).setOnClickListener(NoDoubleClickListener(ol))
    }

    /**
     * 将导航栏绑定到合适的父容器中。
     *
     * 优先使用 Builder(context, parent) 指定的父容器；否则依次尝试
     * content 容器所在的 LinearLayout、content 的第一个可挂载子布局、content 容器本身。
     */
    private fun createNavigationBarBindView() {
        val p = mParams ?: return

        // An explicit parent from the Builder takes priority, and the bar goes in as its first
        // child.
        if (p.mParent != null) {
            attachToParent(p.mParent!!, 0)
            return
        }

        // Without a parent, only an Activity context can be mounted. Otherwise nothing is
        // inflated, and any later findViewByID throws.
        val activity = p.mContext as? Activity ?: return
        val decorView = activity.findViewById<ViewGroup>(android.R.id.content) ?: return

        val sibling = findContentSiblingParent(decorView)
        if (sibling != null) {
            attachToParent(sibling.first, sibling.second)
            return
        }

        val firstChild = decorView.getChildAt(0) as? ViewGroup
        // For example, a layout whose root is a LinearLayout gets the bar as its first child. A
        // root of an unlisted type falls back to the content frame itself at index 0.
        if (firstChild != null && canAttachToContentRoot(firstChild)) {
            attachToParent(firstChild, 0)
        } else {
            attachToParent(decorView, 0)
        }
    }

    /**
     * 查找 content 容器的父容器；若其为 LinearLayout，
     * 返回该父容器以及 content 容器在其中的索引。
     */
    private fun findContentSiblingParent(contentFrame: ViewGroup): Pair<ViewGroup, Int>? {
        val parent = contentFrame.parent as? ViewGroup ?: return null

        // content 容器在 LinearLayout 中：将导航栏插入到 content 容器之前
        if (parent is LinearLayout) {
            // Example: a content frame at index 1 yields (parent, 1), so addView puts the bar at 1
            // and the content frame moves to 2.
            val index = parent.indexOfChild(contentFrame)
            if (index < 0) return null
            return Pair(parent, index)
        }
        return null
    }

    private fun canAttachToContentRoot(root: ViewGroup): Boolean {
        // The last two types are matched by exact class name, so their subclasses are rejected,
        // unlike with the instanceof checks above.
        val className = root.javaClass.name
        return root is LinearLayout
                || root is RelativeLayout
                || root is FrameLayout
                || className == "androidx.constraintlayout.widget.ConstraintLayout"
                || className == "com.pelletra.baselib.ui.MultipleStatusView"
    }

    private fun attachToParent(parent: ViewGroup, atIndex: Int) {
        // An exception during inflation, insertion or appleView clears mNavigationBarView, so the
        // failure appears later as the IllegalStateException from findViewByID.
        try {
            // Inflating against the parent with attachToRoot false gives the view the parent's
            // layout params without adding it, so addView below can choose the index.
            mNavigationBarView = LayoutInflater.from(mParams.mContext)
                .inflate(bindHeadLayout(), parent, false)
            // The index is clamped to 0..childCount. For example, 5 with three children becomes 3,
            // which appends the bar at the end.
            parent.addView(mNavigationBarView, atIndex.coerceIn(0, parent.childCount))
            // The parent actually used is stored back in the params before appleView runs.
            mParams.mParent = parent
            appleView()
        } catch (_: Exception) {
            // 挂载失败时不保留导航栏视图
            mNavigationBarView = null
        }
    }

    fun <T: View> findViewByID(id:Int): T{
        val view = mNavigationBarView
            ?: throw IllegalStateException(
                "Navigation bar not initialized. " +
                "Make sure DefaultNavigationBar.Builder(activity).builder() is called " +
                "from an Activity context after setContentView()."
            )
        // Searches only inside the bar's own view, so ids in the host layout are not found.
        return view.findViewById<T>(id)
    }

    abstract class Builder constructor(context: Context, parent: ViewGroup?) {

        abstract fun builder() : AbsNavigationBar<*>

        /**
         * Holds the context and an optional parent. mParent is mutable because mounting overwrites
         * it with the container actually used.
         */
        open class AbsNavigationParams constructor(var mContext: Context, var mParent: ViewGroup?)
    }

    companion object {
        private const val TAG = "AbsNavigationBar"
    }
}
