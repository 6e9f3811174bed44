/*
 * Shows one account's weekly timetable, one weekday at a time, split into a morning list and an
 * afternoon list. start asks CourseViewModel for the courses, and observe stores each CourseList
 * in map keyed by its week number. resetUI then fills the two lists the adapters read from. The
 * previous and next buttons move week and redraw from map without fetching again. The edit action
 * opens the edit screen with request code 1110, and a 1111 result reloads the data.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.function.R
import com.pelletra.function.adapter.CourseAdapter
import com.pelletra.function.entity.Course
import com.pelletra.function.entity.CourseCell
import com.pelletra.function.entity.CourseList
import com.pelletra.function.viewmodel.CourseViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/course")
class CourseActivity : BaseActivity() {

    @JvmField
    var waAcctId = ""

    private val viewModel by viewModel<CourseViewModel>()

    /**
     * The adapters hold these exact list objects, so resetUI must clear and refill them in place;
     * assigning new lists would leave the adapters showing the old ones.
     */
    private var morningData = arrayListOf<CourseCell>()
    private var afternoonData = arrayListOf<CourseCell>()

    private val mAdapter by lazy { CourseAdapter(morningData, R.layout.item_course) }
    private val aAdapter by lazy { CourseAdapter(afternoonData, R.layout.item_course) }

    private val msvCourse by lazy { findViewById<MultipleStatusView>(R.id.msv_course) }
    private val rlMorning by lazy { findViewById<RecyclerView>(R.id.rl_morning) }
    private val rlAfternoon by lazy { findViewById<RecyclerView>(R.id.rl_afternoon) }
    private val vMorning by lazy { findViewById<View>(R.id.v_morning) }
    private val tvMorning by lazy { findViewById<TextView>(R.id.tv_morning) }
    private val vAfternoon by lazy { findViewById<View>(R.id.v_afternoon) }
    private val tvAfternoon by lazy { findViewById<TextView>(R.id.tv_afternoon) }
    private val ivBefore by lazy { findViewById<RelativeLayout>(R.id.iv_before) }
    private val ivNext by lazy { findViewById<RelativeLayout>(R.id.iv_next) }
    private val tvCourseWeek by lazy { findViewById<TextView>(R.id.tv_course_week) }

    /**
     * Holds one entry per weekday, keyed by CourseList.week; if two entries share a week, the
     * later one in the response wins.
     */
    private val map = hashMapOf<Int, CourseList>()

    private var courseList = arrayListOf<CourseList>()

    /**
     * The weekday currently shown; the buttons move it by one and stop at 1 and 7.
     */
    private var week = CommonUtils.getCourseWeek()

    override fun layoutId(): Int {
        return R.layout.activity_course
    }

    override fun initData() {
        start()
    }

    override fun initView() {
        // Pointing the base status view at msvCourse makes the observer's loading, content and
        // error calls switch this view.
        mLayoutStatusView = msvCourse

        rlMorning.layoutManager = LinearLayoutManager(this)
        rlMorning.adapter = mAdapter

        rlAfternoon.layoutManager = LinearLayoutManager(this)
        rlAfternoon.adapter = aAdapter

        ivBefore.setOnClickListener {
            // On day 1 the press is ignored; on day 3 week becomes 2 and day 2 is redrawn from
            // map.
            if (week == 1) return@setOnClickListener
            week--
            resetUI(week)
        }

        ivNext.setOnClickListener {
            if (week == 7) return@setOnClickListener
            week++
            resetUI(week)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.school_timetable))
            .setRightTitle(getString(R.string.edit))
            .setRightOnClickListener {
                // The request code 1110 must match the check in onActivityResult. The whole course
                // list goes as a fastjson string, together with the current week.
                TheRouter.build("fun/course/edit")
                    .withString("waAcctId", waAcctId)
                    .withString("list", JSON.toJSONString(courseList))
                    .withInt("week", week)
                    .navigation(this, 1110)
            }.builder()
    }

    override fun observe() {
        viewModel.course.observe(this, object : BaseStateObserver<Course>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: Course) {
                // map is rebuilt from scratch on every successful load.
                courseList = it.list
                map.clear()
                // With an empty response, all four empty-state views are shown and resetUI is not
                // called.
                if (courseList.isEmpty()) {
                    vMorning.visibility = View.VISIBLE
                    tvMorning.visibility = View.VISIBLE
                    vAfternoon.visibility = View.VISIBLE
                    tvAfternoon.visibility = View.VISIBLE
                    tvCourseWeek.text = CommonUtils.transformWeek(week)
                    return
                }
                courseList.forEach { course ->
                    map[course.week] = course
                }
                resetUI(week)
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }

        })
    }

    /**
     * Hides every empty-state view first, then shows only those for a half with nothing in it. For
     * example, a day with two morning courses and no afternoon courses shows the morning list and
     * the afternoon placeholder. A day missing from map shows both placeholders.
     */
    private fun resetUI(week: Int) {
        morningData.clear()
        afternoonData.clear()
        vMorning.visibility = View.GONE
        tvMorning.visibility = View.GONE
        vAfternoon.visibility = View.GONE
        tvAfternoon.visibility = View.GONE
        tvCourseWeek.text = CommonUtils.transformWeek(week)
        val course = map[week]
        if (course != null) {
            morningData.addAll(course.morningCourse)
            if (morningData.isEmpty()) {
                vMorning.visibility = View.VISIBLE
                tvMorning.visibility = View.VISIBLE
            }
            afternoonData.addAll(course.afternoonCourse)
            if (afternoonData.isEmpty()) {
                vAfternoon.visibility = View.VISIBLE
                tvAfternoon.visibility = View.VISIBLE
            }
        } else {
            vMorning.visibility = View.VISIBLE
            tvMorning.visibility = View.VISIBLE
            vAfternoon.visibility = View.VISIBLE
            tvAfternoon.visibility = View.VISIBLE
        }
        // Both adapters are refreshed in full because their lists were changed in place.
        mAdapter.notifyDataSetChanged()
        aAdapter.notifyDataSetChanged()
    }

    override fun start() {
        viewModel.getCourseList(waAcctId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload after the edit screen reports a change
        if (requestCode == 1110 && resultCode == 1111) {
            // This uses the same waAcctId, so week keeps its value and resetUI redraws that day
            // after the reload.
            viewModel.getCourseList(waAcctId)
        }
    }

}
