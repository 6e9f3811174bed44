/*
 * Builds the app's dialogs: Builder only records settings, and create() turns them into a dialog.
 * It uses the given view or inflates the layout id, then hands the view to the helper. Only after
 * that does it set the view as the dialog's content and apply the stored texts through the helper.
 * Window size and animation are set last, on the dialog's window.
 */
package com.pelletra.baselib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelletra.baselib.R

/**
 * The app's dialog: a content layout in a themed window, built with [Builder], whose views are looked up through
 * [DialogViewHelper] (getView, setText, setOnclickListener).
 */
class AlertDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Its content view is filled in by Builder.create before any text is applied.
     */
    private val helper = DialogViewHelper()

    fun <T : View?> getView(viewId: Int): T? = helper.getView<T>(viewId)

    fun setText(viewId: Int, text: CharSequence?) = helper.setText(viewId, text)

    fun setOnclickListener(viewId: Int, listener: View.OnClickListener?) = helper.setOnClickListener(viewId, listener)

    /**
     * A null context fails at once with IllegalArgumentException from requireNotNull.
     */
    class Builder @JvmOverloads constructor(context: Context?, private val themeResId: Int = R.style.AlertDialog) {
        private val context: Context = requireNotNull(context)
        private var contentView: View? = null
        private var layoutId = 0
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var animation = 0
        private var cancelable = true
        private var onCancel: DialogInterface.OnCancelListener? = null
        private var onDismiss: DialogInterface.OnDismissListener? = null
        private val texts = LinkedHashMap<Int, CharSequence?>()

        // The two setContentView overloads clear each other, so the later call wins; create needs
        // one of them, since a layout id of 0 is inflated otherwise.
        fun setContentView(layoutId: Int) = apply { this.layoutId = layoutId; contentView = null }
        fun setContentView(view: View) = apply { contentView = view; layoutId = 0 }
        // Texts are kept in call order, and a second call for the same view id replaces the
        // earlier text.
        fun setText(viewId: Int, text: CharSequence?) = apply { texts[viewId] = text }
        fun fullWidth() = apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
        fun fullHeight() = apply { height = ViewGroup.LayoutParams.MATCH_PARENT }
        fun setWidthAndHeight(width: Int, height: Int) = apply { this.width = width; this.height = height }
        fun addDefaultAnimation() = apply { animation = R.style.dialog_scale_anim }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) = apply { onCancel = listener }
        fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) = apply { onDismiss = listener }

        fun create(): AlertDialog {
            val dialog = AlertDialog(context, themeResId)
            // A given view is used as is; a layout id is inflated with no parent, so its root
            // layout params are not applied.
            val view = contentView ?: LayoutInflater.from(context).inflate(layoutId, null)
            dialog.helper.contentView = view
            dialog.setContentView(view)
            // This must follow the helper's contentView assignment, since setText looks views up
            // through the helper.
            texts.forEach { (id, text) -> dialog.setText(id, text) }
            dialog.setCancelable(cancelable)
            dialog.setOnCancelListener(onCancel)
            dialog.setOnDismissListener(onDismiss)
            // With no window, size and animation are skipped and the dialog keeps its theme's
            // defaults.
            dialog.window?.let { window ->
                window.setLayout(width, height)
                // An animation value of 0 means addDefaultAnimation was not called, so the theme's
                // window animation stays.
                if (animation != 0) window.setWindowAnimations(animation)
            }
            return dialog
        }

        fun show(): AlertDialog = create().also { it.show() }
    }
}
