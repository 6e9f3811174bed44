/*
 * Edits a weekly timetable of morning and afternoon course names for days 1 to 7, then saves every
 * day at once through CourseViewModel. initData parses the incoming JSON into map, keyed by day
 * number, and resetUI copies the current day's lists into morningData and afternoonData, which the
 * two adapters display. Every edit, whether typed, picked from DialogCourse or added by button, is
 * written both to the displayed list and to map[week], because map is what gets validated and sent
 * on save. A successful save returns result code 1111 and closes the screen.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.dialog.DialogCourse
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.adapter.CourseEditAdapter
import com.pelletra.function.entity.CourseCell
import com.pelletra.function.entity.CourseList
import com.pelletra.function.viewmodel.CourseViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/course/edit")
class CourseEditActivity : BaseActivity(), View.OnClickListener {

    private val viewModel by viewModel<CourseViewModel>()

    /**
     * initData reads list and week, so both must be set before it runs; waAcctId is only passed
     * through to editCourse.
     */
    @JvmField
    var waAcctId = ""
    @JvmField
    var list = ""

    @JvmField
    var week = 1

    /**
     * The adapters hold these exact ArrayList instances, so resetUI clears and refills them rather
     * than assigning new lists.
     */
    internal var morningData = ArrayList<CourseCell>()
    internal var afternoonData = ArrayList<CourseCell>()
    internal val map = HashMap<Int, CourseList>()

    private val mAdapter: CourseEditAdapter by lazy {
        object : CourseEditAdapter(morningData, R.layout.item_course_edit) {
            /**
             * Writes to both places because padded or added rows are separate CourseCell objects
             * in morningData and in map[week]; rows loaded from JSON are shared, so the second
             * write is then harmless.
             */
            override fun onTextChanged(s: String, position: Int) {
                if (position >= 0 && position < morningData.size) {
                    morningData[position].courseName = s
                }
                val list = map[week]
                val morningCourse = list?.morningCourse
                if (morningCourse != null && position in morningCourse.indices) {
                    morningCourse[position].courseName = s
                }
            }
        }
    }
    private val aAdapter: CourseEditAdapter by lazy {
        object : CourseEditAdapter(afternoonData, R.layout.item_course_edit) {
            override fun onTextChanged(s: String, position: Int) {
                if (position >= 0 && position < afternoonData.size) {
                    afternoonData[position].courseName = s
                }
                val list = map[week]
                val afternoonCourse = list?.afternoonCourse
                if (afternoonCourse != null && position in afternoonCourse.indices) {
                    afternoonCourse[position].courseName = s
                }
            }
        }
    }


    internal val rlModMorning: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rl_mod_morning)
    }
    internal val rlModAfternoon: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rl_mod_afternoon)
    }
    private val btnAddMorning: Button by lazy {
        findViewById<Button>(R.id.btn_add_morning)
    }
    private val btnAddAfternoon: Button by lazy {
        findViewById<Button>(R.id.btn_add_afternoon)
    }
    private val ivBefore: RelativeLayout  by lazy {
        findViewById<RelativeLayout>(R.id.iv_before)
    }
    private val ivNext: RelativeLayout by lazy {
        findViewById<RelativeLayout>(R.id.iv_next)
    }
    private val tvCourseWeek: TextView  by lazy {
        findViewById<TextView>(R.id.tv_course_week)
    }


    override fun layoutId(): Int = R.layout.activity_couese_edit

    override fun initData() {
        // If two entries share a week, the later one replaces the earlier in map.
        val courseList = JSON.parseArray(list, CourseList::class.java)
        for (item in courseList) {
            map.put(item.week, item)
        }
        resetUI(week)
    }

    override fun initView() {
        // 早课适配器
        rlModMorning.layoutManager = LinearLayoutManager(this@CourseEditActivity)
        rlModMorning.adapter = mAdapter

        // 下午课
        rlModAfternoon.layoutManager = LinearLayoutManager(this@CourseEditActivity)
        rlModAfternoon.adapter = aAdapter

        ivBefore.setOnClickListener(this)
        ivNext.setOnClickListener(this)
        btnAddMorning.setOnClickListener(this)
        btnAddAfternoon.setOnClickListener(this)

        // Picking a course from the dialog updates the cell in both lists and redraws that row;
        // focus is only requested when the row is currently laid out, since findViewByPosition
        // returns null otherwise.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val title = getString(R.string.select_courses)
            val list = Constants.COURSE
            DialogCourse(this, title, list) {
                val layoutManager = rlModMorning.layoutManager
                val view = layoutManager?.findViewByPosition(position)
                val text = view?.findViewById<EditText>(R.id.et_courseName)
                text?.requestFocus()
                morningData[position].courseName = it
                map[week]?.morningCourse?.get(position)?.courseName = it
                mAdapter.notifyItemChanged(position)
            }.show()
        }
        aAdapter.setOnItemChildClickListener { adapter, view, position ->
            val title = getString(R.string.select_courses)
            val list = Constants.COURSE
            DialogCourse(this, title, list) {
                val layoutManager = rlModAfternoon.layoutManager
                val view = layoutManager?.findViewByPosition(position)
                val text = view?.findViewById<EditText>(R.id.et_courseName)
                text?.requestFocus()

                afternoonData[position].courseName = it
                map[week]?.afternoonCourse?.get(position)?.courseName = it
                aAdapter.notifyItemChanged(position)
            }.show()
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this@CourseEditActivity)
                .setTitle(getString(R.string.school_timetable))
                .setRightTitle(getString(com.pelletra.baselib.R.string.save))
                .setRightOnClickListener { _ ->
                    if (validateAllCourseNames()) {
                        // Sends the whole map, including days the user never opened; those hold
                        // only what the JSON supplied.
                        viewModel.editCourse(waAcctId, map)
                    }
                }
                .builder()
    }

    /**
     * Returns false as soon as any cell in any day fails CommonUtils.applyInputFilterWithToast (a
     * true result there means rejected), so only the first failing name triggers a toast; the
     * return leaves the whole method because forEach is inline.
     */
    private fun validateAllCourseNames(): Boolean {
        // 1. 检查map中所有早课和下午课数据
        map.values.forEach { courseList ->
            // 对早课逐一校验
            courseList.morningCourse.forEach { course ->
                if (CommonUtils.applyInputFilterWithToast(course.courseName)) return false
            }

            // 对下午课逐一校验
            courseList.afternoonCourse.forEach { course ->
                if (CommonUtils.applyInputFilterWithToast(course.courseName)) return false
            }
        }


        // 2. 所有检查通过
        return true
    }

    override fun observe() {
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                val data = Intent()
                // An empty Intent with code 1111 tells the caller that the save succeeded.
                setResult(1111, data)
                toast("保存成功")
                finish()
            }
        })
    }

    override fun start() {
    }

    /**
     * Callers always pass the field week, so the parameter and the field circulate reads agree.
     */
    private fun resetUI(week: Int) {
        morningData.clear()
        afternoonData.clear()
        tvCourseWeek.text = CommonUtils.transformWeek(week)
        val list = map[week]
        if (list != null) {
            morningData.addAll(list.morningCourse)
            afternoonData.addAll(list.afternoonCourse)
        }
        circulate()
        mAdapter.notifyDataSetChanged()
        aAdapter.notifyDataSetChanged()
    }

    // 补足空行，使早课和下午课各至少有4节
    private fun circulate() {
        // Creates an empty entry for a day missing from the JSON so padding and later edits have
        // somewhere to go.
        if (map[week] == null) {
            map[week] = CourseList(week, ArrayList<CourseCell>(), ArrayList<CourseCell>())
        }
        // Recurses one row at a time, filling the morning to 4 before the afternoon, and adds a
        // separate blank cell to each list. Example: a day with 1 morning and 0 afternoon cells
        // gets 3 morning and then 4 afternoon additions, 7 recursive calls, before both checks
        // fail and it stops.
        if (morningData.size < 4) {
            morningData.add(CourseCell(""))
            val list = map[week]
            list?.morningCourse?.add(CourseCell(""))
            circulate()
        } else if (afternoonData.size < 4) {
            afternoonData.add(CourseCell(""))
            val list = map[week]
            list?.afternoonCourse?.add(CourseCell(""))
            circulate()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_before -> {
                // Days are bounded to 1..7; clicks past either end are ignored.
                if (week == 1) {
                    return
                }
                week--
                resetUI(week)
            }

            R.id.iv_next -> {
                if (week == 7) {
                    return
                }
                week++
                resetUI(week)
            }

            R.id.btn_add_morning -> {
                // The cap is an exact check against 10, so a day loaded with more than 10 cells
                // passes this check and can still grow.
                if (morningData.size == 10) {
                    toast("最多添加十节课")
                    return
                }
                morningData.add(CourseCell(""))
                // A fresh blank cell, distinct from the one shown, mirrors the row into the saved
                // data.
                map[week]?.morningCourse?.add(CourseCell(""))
                mAdapter.notifyDataSetChanged()
            }

            R.id.btn_add_afternoon -> {
                if (afternoonData.size == 10) {
                    toast("最多添加十节课")
                    return
                }
                afternoonData.add(CourseCell(""))
                map[week]?.afternoonCourse?.add(CourseCell(""))
                aAdapter.notifyDataSetChanged()
            }
        }
    }
}
