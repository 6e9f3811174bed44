/*
 * Lets the user pick a monitoring interval of 15, 30, 60 or 90 minutes and returns it to the
 * caller. The incoming frequency preselects the matching radio button. The first change in the
 * group then puts the picked minutes into a result intent and closes the screen.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import android.content.Intent
import android.widget.RadioButton
import android.widget.RadioGroup
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.home.R
import com.therouter.router.Autowired

/**
 * 检测频率
 */
@Route(path = "home/add/detection/details")
class DetectionDetailsActivity : BaseActivity() {

    /**
     * Filled from the "frequency" route parameter; a value other than the four options leaves no
     * button checked.
     */
    @JvmField
    @Autowired
    var frequency = 0 //检测频率 分钟为单位

    private val rb15 by lazy { findViewById<RadioButton>(R.id.rb_15) }
    private val rb30 by lazy { findViewById<RadioButton>(R.id.rb_30) }
    private val rb60 by lazy { findViewById<RadioButton>(R.id.rb_60) }
    private val rb90 by lazy { findViewById<RadioButton>(R.id.rb_90) }
    private val rgDetection by lazy { findViewById<RadioGroup>(R.id.rg_detection) }

    override fun layoutId(): Int = R.layout.activity_detection_details

    override fun initData() {
    }

    override fun initView() {
        // Runs before the listener is attached, so the preselection itself does not return a
        // result and finish.
        when (frequency) {
            15 -> {
                rb15.isChecked = true
            }
            30 -> {
                rb30.isChecked = true
            }
            60 -> {
                rb60.isChecked = true
            }
            90 -> {
                rb90.isChecked = true
            }
        }
        // Any check change ends the screen; tapping the already selected button causes no change,
        // so nothing is returned.
        rgDetection.setOnCheckedChangeListener { group, checkedId ->
            val intent = Intent()
            if (checkedId == R.id.rb_15) {
                intent.putExtra("frequency", 15)
            } else if (checkedId == R.id.rb_30) {
                intent.putExtra("frequency", 30)
            } else if (checkedId == R.id.rb_60) {
                intent.putExtra("frequency", 60)
            } else if (checkedId == R.id.rb_90) {
                intent.putExtra("frequency", 90)
            }
            // Result code 1111 is what DetectionActivity checks for; an unmatched id sends an
            // intent without the extra.
            setResult(1111, intent)
            finish()
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.monitor))
            .builder()
    }

    override fun observe() {
    }

    override fun start() {
    }
}
