package com.pelletra.home.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.pelletra.home.viewmodel.HighlightInfo
import com.pelletra.home.viewmodel.MoodEntry
import com.pelletra.home.viewmodel.MoodType

/**
 * Grid view with one row per MoodType and one column per two-hour time label, showing each
 * MoodEntry as an icon in its cell and reporting touched columns and tapped cells through the two
 * listener properties.
 */
class MoodTableView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

  /**
   * Thirteen labels, so there are 13 columns; the last one, "24:00", is drawn but never reported
   * as a highlight range.
   */
  private val timeLabels = listOf(
    "00:00", "02:00", "04:00", "06:00", "08:00", "10:00", "12:00",
    "14:00", "16:00", "18:00", "20:00", "22:00", "24:00"
  )
  private val moodTypes = MoodType.values()

  /**
   * Minimum cell size in pixels, so at density 3 a cell is at least 132 px wide.
   */
  private val minCellWidth = 44f * context.resources.displayMetrics.density
  private val iconPadding = 9f * context.resources.displayMetrics.density

  var labelWidth = 0f
    private set
  var cellWidth = 0f
    private set
  var cellHeight = 0f
    private set

  private var headerHeight = 0f
  private val moodEntries = mutableListOf<MoodEntry>()

  private val gridPaint = Paint().apply {
    color = Color.parseColor("#E5E5E5")
    strokeWidth = 2f
    style = Paint.Style.STROKE
  }
  private val textPaint = Paint().apply {
    color = Color.parseColor("#8C1A1917")
    textSize = 32f
    isAntiAlias = true
    textAlign = Paint.Align.RIGHT
  }
  private val labelPaint = Paint().apply {
    color = Color.parseColor("#8C1A1917")
    textSize = 36f
    isAntiAlias = true
    textAlign = Paint.Align.RIGHT
  }

  private val backgroundPaint = Paint().apply {
    style = Paint.Style.FILL
  }

  var drawYAxisLabels: Boolean = false // 默认 false 不画 mood 类型名称

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
    val widthMode = MeasureSpec.getMode(widthMeasureSpec)

    // Example, EXACTLY 1080 px at density 3: labelWidth is 129.6, (1080 - 129.6) / 13 is about
    // 73.1, so cellWidth falls back to 132 and the table wants 1845 px; resolveSize still returns
    // 1080, and the columns past the edge are not visible.
    labelWidth = desiredWidth * 0.12f
    cellWidth = when (widthMode) {
      MeasureSpec.AT_MOST, MeasureSpec.UNSPECIFIED -> minCellWidth
      else -> maxOf((desiredWidth - labelWidth) / timeLabels.size, minCellWidth)
    }
    val tableWidth = (labelWidth + cellWidth * timeLabels.size).toInt()
    // Cells are square, and the height ignores heightMeasureSpec: rows times cellHeight plus a
    // header band below the grid for the time labels.
    cellHeight = cellWidth
    headerHeight = 50f * context.resources.displayMetrics.density
    val tableHeight = cellHeight * moodTypes.size + headerHeight
    val measuredWidth = View.resolveSize(tableWidth, widthMeasureSpec)
    setMeasuredDimension(measuredWidth, tableHeight.toInt())
  }

  /**
   * -1 means no highlighted column; setEntries and clearTouchedColumn reset it to -1.
   */
  private var touchedColumnIndex: Int = -1

  // 心情对应背景色映射
  private val moodBackgroundColors = mapOf(
    MoodType.HAPPY to Color.parseColor("#FFF5EF"),
    MoodType.JOYFUL to Color.parseColor("#FFFCEB"),
    MoodType.GOOD to Color.parseColor("#F9F0FF"),
    MoodType.CALM to Color.parseColor("#E9FBFE"),
    MoodType.AVERAGE to Color.parseColor("#F3FFE7")
  )

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Drawn first so that the grid lines and icons paint over the highlight fill.
    drawTouchedColumnBackground(canvas) // 背景颜色先画

    moodTypes.forEachIndexed { row, moodType ->
      val y = row * cellHeight
      if (drawYAxisLabels) {
        canvas.drawText(moodType.label, labelWidth - 20f, y + cellHeight / 2 + 10f, labelPaint)
      }

      canvas.drawLine(labelWidth, y, width.toFloat(), y, gridPaint)

      timeLabels.forEachIndexed { col, _ ->
        val x = labelWidth + col * cellWidth
        // height minus headerHeight equals the grid bottom, so vertical lines stop above the time
        // labels.
        canvas.drawLine(x, 0f, x, height - headerHeight, gridPaint)

        // Only the first matching entry counts, so duplicate entries for one cell draw a single
        // icon.
        moodEntries.find { it.timeIndex == col && it.moodType == moodType }
          ?.let {
            drawIcon(canvas, x, y, it.moodType.iconResId)
          }
      }
    }

    val bottomY = moodTypes.size * cellHeight
    canvas.drawLine(labelWidth, bottomY, width.toFloat(), bottomY, gridPaint)
    canvas.drawLine(width.toFloat(), 0f, width.toFloat(), bottomY, gridPaint)

    // Labels are right-aligned, so each one ends 14 px right of its column centre, 40 px below the
    // grid.
    timeLabels.forEachIndexed { col, label ->
      canvas.drawText(label, labelWidth + col * cellWidth + cellWidth / 2 + 14, bottomY + 40f, textPaint)
    }
  }

  private fun drawTouchedColumnBackground(canvas: Canvas) {
    // The fill needs at least one entry in the column; every row of the column takes the colour of
    // the first entry found there, and moods missing from moodBackgroundColors fall back to white.
    if (touchedColumnIndex in timeLabels.indices) {
      // 只有该列有有效数据时才画背景
      val hasEntry = moodEntries.any { it.timeIndex == touchedColumnIndex }
      if (!hasEntry) return

      val x = labelWidth + touchedColumnIndex * cellWidth
      for (row in moodTypes.indices) { // 画该列所有行格，填充颜色
        val entry = moodEntries.find { it.timeIndex == touchedColumnIndex } ?: return
        val y = row * cellHeight
        val bgColor = moodBackgroundColors[entry.moodType] ?: Color.WHITE // 默认白色背景
        backgroundPaint.color = bgColor
        val rect = RectF(x, y, x + cellWidth, y + cellHeight)
        canvas.drawRect(rect, backgroundPaint)
      }
    }
  }

  private fun drawIcon(canvas: Canvas, x: Float, y: Float, resId: Int) {
    // The drawable is loaded again for every icon on every draw and inset by iconPadding on each
    // side of the cell.
    val drawable = ContextCompat.getDrawable(context, resId)
    drawable?.apply {
      bounds = Rect(
        (x + iconPadding).toInt(),
        (y + iconPadding).toInt(),
        (x + cellWidth - iconPadding).toInt(),
        (y + cellHeight - iconPadding).toInt()
      )
      draw(canvas)
    }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    val x = event.x
    val y = event.y

    when (event.action) {
      MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
        // Touches left of the labels or in the header band are ignored; for example x = 300 with
        // labelWidth 129.6 and cellWidth 132 gives column 1.
        if (x > labelWidth && y < moodTypes.size * cellHeight) {
          val column = ((x - labelWidth) / cellWidth).toInt()
          if (column in timeLabels.indices) {
            if (touchedColumnIndex != column) {
              touchedColumnIndex = column
              // Redraw and callback run only when the column changes, so moving inside one column
              // does not repeat them.
              invalidate()
              notifyHighlightChanged(column)  // 传递高亮列变化回调
            }
          }
        }
      }

      MotionEvent.ACTION_UP -> {
        // 点击事件
        if (x > labelWidth && y < moodTypes.size * cellHeight) {
          val column = ((x - labelWidth) / cellWidth).toInt()
          // The row is mapped to a MoodType by index, so the click reports the time column and the
          // mood of the tapped row, whether or not an entry exists there.
          val row = (y / cellHeight).toInt()
          if (column in timeLabels.indices && row in moodTypes.indices) {
            onMoodEntryClickListener?.invoke(column, moodTypes[row])
          }
        }
      }
    }
    // Returning true for all actions keeps the gesture stream coming to this view.
    return true
  }

  private fun notifyHighlightChanged(columnIndex: Int) {
    // The last column (index 12) has no following slot, so the listener gets null instead of a
    // range.
    if (columnIndex !in timeLabels.indices || columnIndex >= timeLabels.size - 1) {
      onHighlightChangedListener?.invoke(null)
      return
    }

    val startTime = timeLabels[columnIndex]
    // Example: column 0 gives "00:00-02:00".
    val endTime = timeLabels.getOrElse(columnIndex + 1) { "24:00" }
    val timeRange = "$startTime-$endTime"

    // The first entry in the column supplies the mood; with none, HighlightInfo carries a null
    // mood.
    val entry = moodEntries.find { it.timeIndex == columnIndex }
    val moodType = entry?.moodType
    val location = ""

    val highlightInfo = HighlightInfo(moodType, timeRange, columnIndex, location)
    onHighlightChangedListener?.invoke(highlightInfo)
  }

  // 允许外部清除当前高亮列
  fun clearTouchedColumn() {
    // Only notifies when something was highlighted, so repeated clears are silent.
    if (touchedColumnIndex != -1) {
      touchedColumnIndex = -1
      invalidate()
      onHighlightChangedListener?.invoke(null)
    }
  }

  /**
   * Replaces all entries and drops the highlight without calling onHighlightChangedListener.
   */
  fun setEntries(entries: List<MoodEntry>) {
    moodEntries.clear()
    moodEntries.addAll(entries)
    touchedColumnIndex = -1
    invalidate()
  }

  /**
   * Called on ACTION_UP with the column index and the row's MoodType.
   */
  var onMoodEntryClickListener: ((Int, MoodType) -> Unit)? = null
  /**
   * Gets the HighlightInfo for a newly touched column, or null when the highlight is cleared or
   * the last column is touched.
   */
  var onHighlightChangedListener: ((HighlightInfo?) -> Unit)? = null
}
