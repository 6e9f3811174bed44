/*
 * Sets up a screen that shows eight fixed demo cards in a RecyclerView arranged by
 * RecyclerFoldStackLayoutManager. onCreate finds the RecyclerView in the layout given to the
 * AppCompatActivity constructor, removes item animations, sets the layout manager and then an
 * adapter filled by buildDemoCards. The card list is rebuilt on every onCreate and kept only by
 * the adapter.
 */
package com.pelletra.watch.recyclerfold

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.launcher3.moudle.pullup.recyclerfold.RecyclerFoldStackLayoutManager
import com.pelletra.watch.R

class RecyclerFoldDemoActivity : AppCompatActivity(R.layout.activity_recycler_fold_demo) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RecyclerView>(R.id.foldDemoRecyclerView).apply {
            // With no item animator, adapter changes are not animated; views go straight to the
            // positions the layout manager sets.
            itemAnimator = null
            // The layout manager is given the activity as its context.
            layoutManager = RecyclerFoldStackLayoutManager(this@RecyclerFoldDemoActivity)
            adapter = RecyclerFoldDemoAdapter(buildDemoCards())
        }
    }

    /**
     * Each card carries a height in dp, from 188 to 236 here, which the adapter converts to
     * pixels. Color.parseColor turns each hex string into an ARGB int for the card tint.
     */
    private fun buildDemoCards(): List<RecyclerFoldDemoCard> {
        return listOf(
            RecyclerFoldDemoCard("01", "Morning Brief", "Weather, calendar, and alarms in one folded card.", Color.parseColor("#246BFD"), 236),
            RecyclerFoldDemoCard("02", "Now Playing", "The card keeps its full size until it reaches the stack area.", Color.parseColor("#2E3138"), 194),
            RecyclerFoldDemoCard("03", "Steps Summary", "Once it enters the folding zone it reveals only a fixed peek height.", Color.parseColor("#1FA37A"), 214),
            RecyclerFoldDemoCard("04", "Timer Presets", "This is the same visual pattern as stacked notifications.", Color.parseColor("#FF8B2C"), 188),
            RecyclerFoldDemoCard("05", "Calendar Preview", "Cards use real layout positions, so touch stays aligned.", Color.parseColor("#E34C68"), 228),
            RecyclerFoldDemoCard("06", "Mind Session", "RecyclerView can handle this if the LayoutManager owns the fold math.", Color.parseColor("#5C52F5"), 206),
            RecyclerFoldDemoCard("07", "Battery Saver", "This demo focuses on the fold behavior, not the full edit mode pipeline.", Color.parseColor("#2F9E44"), 196),
            RecyclerFoldDemoCard("08", "Quick Links", "You can extend this with delete, pin, and edit controls later.", Color.parseColor("#3D424D"), 216),
        )
    }
}
