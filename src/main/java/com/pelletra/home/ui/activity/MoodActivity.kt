/*
 * Shows today's mood readings for one watch account in a MoodTableView. start asks for the emotion
 * list with type "day" over period(R.id.rb_day), so from midnight today until now. The observer
 * turns each server entry into a MoodEntry for the table. Picking a slot in the table updates the
 * hint line. A RESULT_OK coming back from the detection screen loads the list again.
 */
package com.pelletra.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.home.R
import com.pelletra.home.ui.view.MoodTableView
import com.pelletra.home.viewmodel.HealthViewModel
import com.pelletra.home.viewmodel.MoodEntry
import com.pelletra.home.viewmodel.MoodListEntry
import com.therouter.router.Route
import org.koin.androidx.viewmodel.ext.android.viewModel

/** Today's moods of the watch's wearer in two-hour slots; the emotion-detection switch opens from here. */
@Route(path = "home/mood")
class MoodActivity : BaseActivity() {

    @JvmField
    var waAcctId = ""

    private val viewModel by viewModel<HealthViewModel>()
    private val moodTableView by lazy { findViewById<MoodTableView>(R.id.moodTableView) }
    private val tvMoodHint by lazy { findViewById<TextView>(R.id.tv_mood_hint) }

    override fun layoutId(): Int = R.layout.activity_mood

    override fun initView() {
        // A null highlight means no slot is picked, so the general explanation is shown. A slot
        // with no mood type shows the no-data text after its time range.
        moodTableView.onHighlightChangedListener = { info ->
            tvMoodHint.text = info?.let { "${it.timeRange} ${it.moodType?.label ?: getString(R.string.no_data)}" }
                ?: getString(R.string.mood_explain)
        }
        findViewById<TextView>(R.id.tv_mood_auto_detect).setOnClickListener {
            // The request code 1110 is checked again in onActivityResult, and only that code
            // causes a reload.
            startActivityForResult(Intent(this, MoodDetectionActivity::class.java).putExtra("waAcctId", waAcctId), 1110)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("情绪记录").builder()
    }

    override fun initData() {
        start()
    }

    override fun observe() {
        viewModel.moodList.observe(this, object : BaseStateObserver<MoodListEntry>() {
            override fun getRespSuccess(it: MoodListEntry) {
                // The server sends each entry's measureTime and emotion; its slot and mood follow from them.
                moodTableView.setEntries(it.list.orEmpty().mapNotNull { entry ->
                    entry.emotion?.let { emotion -> MoodEntry.fromBackendData(entry.measureTime ?: "", emotion) }
                })
            }
        })
    }

    override fun start() {
        // With rb_day, period goes back zero days, which gives today at 00:00:00.000 up to the
        // current moment, both as millisecond strings.
        val (startTime, endTime) = period(R.id.rb_day)
        viewModel.getEmotionList(waAcctId, "day", startTime, endTime)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as a cancel, keeps the list that is already shown.
        if (requestCode == 1110 && resultCode == Activity.RESULT_OK) start()
    }
}
