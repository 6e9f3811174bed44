/*
 * Binds one row per TimeList schedule entry: a start-end time label, a checkbox checked when
 * status is 1, and seven weekday labels, highlighted for the days the entry repeats on. A tap
 * anywhere on the row's ll_disable container is turned into a click on the checkbox, which is also
 * registered as a child-click target, so both routes reach the same handler. Because rows are
 * recycled, convert first sets all seven day labels to the plain look and then highlights only the
 * days named in item.repeat.
 */
package com.pelletra.function.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.function.R
import com.pelletra.function.entity.TimeList
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The context is used only to look up colour resources.
 */
class DisableAdapter(
    private val context: Context,
    mData: java.util.ArrayList<TimeList>,
    layout: Int
) : BaseQuickAdapter<TimeList, BaseViewHolder>(layout, mData) {
    override fun convert(helper: BaseViewHolder, item: TimeList) {
        // For example startTime "08:00" and endTime "12:00" give the label "08:00-12:00".
        helper.setText(R.id.tv_class_state, item.startTime + "-" + item.endTime)
            .addOnClickListener(R.id.ck_disable)
        // Set on every bind; any status other than 1, including 0, leaves the box unchecked, so a
        // recycled row drops the last item's state.
        helper.getView<CheckBox>(R.id.ck_disable).setChecked(item.status == 1)
        //点击时间段，触发选中
        val ll_disable = helper.getView<View>(R.id.ll_disable)
        // performClick toggles the CheckBox and fires its own click listener, so a row tap has the
        // same effect as tapping the box.
        ll_disable.setOnClickListenerWithThrottle {
            helper.getView<CheckBox>(R.id.ck_disable).performClick()
        }

        var repeat = item.repeat
        // "all" is expanded into the seven day tokens, so every day label is highlighted.
        if (repeat == "all") {
            repeat = "mon,tue,wed,thur,fri,sat,sun"
        }
        // For example "mon,wed" splits into mon and wed, highlighting tv_mon and tv_wed while the
        // other five stay plain; an empty repeat gives one empty token and no highlight.
        val split = repeat.split(",")

        // The reset has to come before the loop, or a recycled row would keep the previous item's
        // highlighted days.
        reset(helper)

        for (s in split) {
            // Tokens must match exactly; anything else, such as "thu" or " tue" with a space,
            // matches no branch and is ignored.
            when (s) {

                "mon" -> {
                    helper.setTextColor(
                        R.id.tv_mon,
                        context.getResources().getColor(com.pelletra.baselib.R.color._ffffff)
                    )
                    helper.setBackgroundRes(R.id.tv_mon, R.drawable.checkbox_s)
                }

                "tue" -> {
                    helper.setTextColor(
                        R.id.tv_tue,
                        context.getResources().getColor(com.pelletra.baselib.R.color._ffffff)
                    )
                    helper.setBackgroundRes(R.id.tv_tue, R.drawable.checkbox_s)
                }

                "wed" -> {
                    helper.setTextColor(
                        R.id.tv_wed,
                        context.getResources().getColor(com.pelletra.baselib.R.color._ffffff)
                    )
                    helper.setBackgroundRes(R.id.tv_wed, R.drawable.checkbox_s)
                }

                "thur" -> {
                    helper.setTextColor(
                        R.id.tv_thur,
                        context.getResources().getColor(com.pelletra.baselib.R.color._ffffff)
                    )
                    helper.setBackgroundRes(R.id.tv_thur, R.drawable.checkbox_s)
                }

                "fri" -> {
                    helper.setTextColor(
                        R.id.tv_fri,
                        context.getResources().getColor(com.pelletra.baselib.R.color._ffffff)
                    )
                    helper.setBackgroundRes(R.id.tv_fri, R.drawable.checkbox_s)
                }

                "sat" -> {
                    helper.setTextColor(
                        R.id.tv_sat,
                        context.getResources().getColor(com.pelletra.baselib.R.color._ffffff)
                    )
                    helper.setBackgroundRes(R.id.tv_sat, R.drawable.checkbox_s)
                }

                "sun" -> {
                    helper.setTextColor(
                        R.id.tv_sun,
                        context.getResources().getColor(com.pelletra.baselib.R.color._ffffff)
                    )
                    helper.setBackgroundRes(R.id.tv_sun, R.drawable.checkbox_s)
                }
            }
        }
    }

    /**
     * Gives all seven day labels _cccccc text on a _ffffff background, the look that the branches
     * in convert override for selected days.
     */
    private fun reset(helper: BaseViewHolder) {
        helper.setTextColor(
            R.id.tv_mon,
            context.getResources().getColor(com.pelletra.baselib.R.color._cccccc)
        )
        helper.setBackgroundRes(R.id.tv_mon, com.pelletra.baselib.R.color._ffffff)

        helper.setTextColor(
            R.id.tv_tue,
            context.getResources().getColor(com.pelletra.baselib.R.color._cccccc)
        )
        helper.setBackgroundRes(R.id.tv_tue, com.pelletra.baselib.R.color._ffffff)

        helper.setTextColor(
            R.id.tv_wed,
            context.getResources().getColor(com.pelletra.baselib.R.color._cccccc)
        )
        helper.setBackgroundRes(R.id.tv_wed, com.pelletra.baselib.R.color._ffffff)

        helper.setTextColor(
            R.id.tv_thur,
            context.getResources().getColor(com.pelletra.baselib.R.color._cccccc)
        )
        helper.setBackgroundRes(R.id.tv_thur, com.pelletra.baselib.R.color._ffffff)

        helper.setTextColor(
            R.id.tv_fri,
            context.getResources().getColor(com.pelletra.baselib.R.color._cccccc)
        )
        helper.setBackgroundRes(R.id.tv_fri, com.pelletra.baselib.R.color._ffffff)

        helper.setTextColor(
            R.id.tv_sat,
            context.getResources().getColor(com.pelletra.baselib.R.color._cccccc)
        )
        helper.setBackgroundRes(R.id.tv_sat, com.pelletra.baselib.R.color._ffffff)

        helper.setTextColor(
            R.id.tv_sun,
            context.getResources().getColor(com.pelletra.baselib.R.color._cccccc)
        )
        helper.setBackgroundRes(R.id.tv_sun, com.pelletra.baselib.R.color._ffffff)
    }

}
