/*
 * Lets the user pick a daily usage limit in minutes and returns it to the caller as an activity
 * result. The caller passes the current limit through createIntent. initView copies it into
 * selectedMinutes and builds a fixed list of rows: an unlimited row as 0, five presets and a
 * custom row. DurationAdapter shows these rows and checks the one matching that value. Tapping a
 * preset row finishes at once with its minutes. The custom row opens a dialog, and a confirmed
 * value from 1 to 1440 goes back the same way through finishWith.
 */
package com.pelletra.function.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.NoEdgeEffectFactory
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R

class AppDailyDurationActivity : BaseActivity() {

    companion object {
        const val EXTRA_CURRENT_MINUTES = "currentMinutes"
        const val RESULT_MINUTES = "minutes"
        /** The preset daily limits in minutes; any other positive value is a custom one. */
        private val PRESET_MINUTES = listOf(15, 30, 45, 60, 120)

        @JvmStatic
        fun createIntent(activity: Activity, currentMinutes: Int): Intent {
            return Intent(activity, AppDailyDurationActivity::class.java).apply {
                putExtra(EXTRA_CURRENT_MINUTES, currentMinutes)
            }
        }
    }

    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recyclerView) }
    /**
     * A missing intent or extra yields 0, which buildItems and the adapter treat as the unlimited
     * row being selected.
     */
    private val initialMinutes: Int by lazy { intent?.getIntExtra(EXTRA_CURRENT_MINUTES, 0) ?: 0 }
    /**
     * Set once in initView from initialMinutes and not changed afterwards; the custom dialog reads
     * it to prefill the field.
     */
    private var selectedMinutes: Int = 0

    /**
     * 预设选项：显示名称 → 分钟数
     * custom 表示点击后弹出输入框
     */
    data class DurationItem(
        val label: String,
        val minutes: Int,
        val isCustom: Boolean = false
    )

    override fun layoutId(): Int = R.layout.activity_app_daily_duration

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("每日可用时长")
            .builder()
    }

    override fun initData() {}

    override fun initView() {
        selectedMinutes = initialMinutes
        // The adapter keeps its own copy of the selection, so the check mark always reflects the
        // value passed at launch.
        adapter = DurationAdapter(buildItems(selectedMinutes), selectedMinutes).apply {
            onItemClick = { item ->
                if (item.isCustom) {
                    showCustomDurationDialog()
                } else {
                    finishWith(item.minutes)
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.edgeEffectFactory = NoEdgeEffectFactory()
    }

    override fun start() {}

    override fun observe() {}

    /**
     * 构建列表数据
     */
    private fun buildItems(currentMinutes: Int): List<DurationItem> {
        // Example: 90 is positive and not a preset, so the custom row reads "自定义 (90分钟)"; 30 or 0
        // leave the plain label.
        val label = if (currentMinutes > 0 && currentMinutes !in PRESET_MINUTES) {
            "自定义 (${currentMinutes}分钟)"
        } else "自定义"

        // The custom row's -1 is never returned, because clicking that row opens the dialog
        // instead of finishing.
        return listOf(
            DurationItem("不限", 0),
            DurationItem("15分钟", 15),
            DurationItem("30分钟", 30),
            DurationItem("45分钟", 45),
            DurationItem("60分钟", 60),
            DurationItem("120分钟", 120),
            DurationItem(label, -1, isCustom = true)
        )
    }

    /**
     * 弹出自定义分钟输入框
     */
    private fun showCustomDurationDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_custom_duration, null)
        val etDuration = dialogView.findViewById<EditText>(R.id.et_duration)
        // Only a positive non-preset value is prefilled, with the cursor placed after its last
        // digit; presets and 0 leave the field empty.
        if (selectedMinutes > 0 && selectedMinutes !in PRESET_MINUTES) {
            etDuration.setText(selectedMinutes.toString())
            etDuration.setSelection(etDuration.text.length)
        }
        // Dialog width is 80 percent of the screen width, for example 864 px on a 1080 px screen.
        val width = (resources.displayMetrics.widthPixels * 0.8).toInt()
        val dialog = AlertDialog.Builder(this)
            .setContentView(dialogView)
            .setWidthAndHeight(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            .show()

        dialogView.findViewById<View>(R.id.tv_cancel).setOnClickListenerWithThrottle {
            dialog.dismiss()
        }
        dialogView.findViewById<View>(R.id.tv_confirm).setOnClickListenerWithThrottle {
            // Blank or non-numeric input gives null, so it falls to the toast branch and the
            // dialog stays open for another try.
            val value = etDuration.text.toString().trim().toIntOrNull()
            // 1440 is the number of minutes in a day; 0 is rejected here, so unlimited can only be
            // chosen through its own row.
            if (value != null && value in 1..1440) {
                dialog.dismiss()
                finishWith(value)
            } else {
                toast("请输入 1～1440 之间的分钟数")
            }
        }
    }

    internal fun finishWith(minutes: Int) {
        // The caller reads the chosen minutes under RESULT_MINUTES, where 0 means unlimited.
        val result = Intent().putExtra(RESULT_MINUTES, minutes)
        setResult(RESULT_OK, result)
        finish()
    }

    /**
     * Assigned in initView before the list can be shown or clicked.
     */
    private lateinit var adapter: DurationAdapter

    class DurationAdapter(
        private val items: List<DurationItem>,
        private val selectedMinutes: Int
    ) : RecyclerView.Adapter<DurationAdapter.VH>() {

        var onItemClick: ((DurationItem) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_app_daily_duration, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.bind(item, position)
        }

        override fun getItemCount() = items.size

        /**
         * For a launch value of 0 or more, exactly one row is checked; a negative value checks no
         * row.
         */
        private fun isItemSelected(item: DurationItem): Boolean {
            return if (item.isCustom) {
                selectedMinutes > 0 && selectedMinutes !in PRESET_MINUTES
            } else {
                item.minutes == selectedMinutes
            }
        }

        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val viewSpace: View = itemView.findViewById(R.id.view_space)
            private val tvLabel: TextView = itemView.findViewById(R.id.tv_label)
            private val ivCheck: ImageView = itemView.findViewById(R.id.iv_check)

            fun bind(item: DurationItem, position: Int) {
                // Only the first row shows the spacer view, which gives the list a gap above its
                // first entry.
                viewSpace.visibility = if (position == 0) View.VISIBLE else View.GONE
                tvLabel.text = item.label
                ivCheck.visibility = if (isItemSelected(item)) View.VISIBLE else View.GONE

                // The listener is set again on every bind, so a recycled holder reports the item
                // it currently shows.
                itemView.setOnClickListenerWithThrottle {
                    onItemClick?.invoke(item)
                }
            }
        }
    }
}
