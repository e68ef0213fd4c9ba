/*
 * Draws a timeline whose only handle is the play cursor, and maps touch x to a time between 0 and
 * the duration. Every touch event moves the cursor. It is reported through onScrollCursor when the
 * touch is released or cancelled. setDuration and updateCursor report through onScrollThumb with a
 * range fixed at 0 to the duration.
 */
package com.galvania.tecordtotext.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Audio-splitting timeline: a bar over the duration and one split cursor (the play position).
 * The range is always the whole length; dragging the cursor reports onScrollCursor when released,
 * and setDuration/updateCursor report onScrollThumb so the caller sees the cursor reach the end.
 */
class AudioEditView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnScrollListener {
        fun onScrollThumb(info: ScrollInfo)
        fun onScrollCursor(info: ScrollInfo)
    }

    data class ScrollInfo(
        val startTime: Int,
        val endTime: Int,
        val startPx: Float,
        val endPx: Float,
        val indexPx: Float,
        val indexTime: Int
    )

    private val density = resources.displayMetrics.density
    /**
     * The same inset on both sides keeps the cursor line inside the view at 0 and at the full
     * duration.
     */
    private val margin = 8 * density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F56491") }
    /**
     * The part before the cursor uses this grey, and the rest of the bar uses barPaint.
     */
    private val playedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E4E6EE") }
    private val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#1E88E5")
        strokeWidth = 3 * density
    }

    private var listener: OnScrollListener? = null
    private var duration = 0
    private var indexTime = 0
    private var dragging = false

    fun setOnScrollListener(l: OnScrollListener) {
        listener = l
    }

    fun setDuration(durationMs: Int) {
        // A negative duration becomes 0, which disables touches and updateCursor.
        duration = durationMs.coerceAtLeast(0)
        indexTime = 0
        invalidate()
        listener?.onScrollThumb(info())
    }

    fun updateCursor(positionMs: Int) {
        // Playback updates are ignored while a finger holds the cursor.
        if (dragging || duration <= 0) return
        indexTime = positionMs.coerceIn(0, duration)
        invalidate()
        listener?.onScrollThumb(info())
    }

    /**
     * With a width of 316 px and a margin of 8 px, time 2500 of 10000 maps to 8 + 300 × 2500 /
     * 10000 = 83.
     */
    private fun timeToPx(time: Int): Float =
        if (duration <= 0) margin else margin + (width - 2 * margin) * time / duration

    /**
     * The start and end are always 0 and the duration, because this view has no thumbs.
     */
    private fun info() = ScrollInfo(
        0, duration, timeToPx(0), timeToPx(duration), timeToPx(indexTime), indexTime
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height / 2f
        val half = 6 * density
        val c = timeToPx(indexTime)
        // The played part runs from the left margin to the cursor, and the unplayed part from the
        // cursor to the right margin.
        canvas.drawRect(margin, cy - half, c, cy + half, playedPaint)
        canvas.drawRect(c, cy - half, width - margin, cy + half, barPaint)
        canvas.drawLine(c, 0f, c, height.toFloat(), cursorPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are refused until the track span is positive, so the division below never
        // divides by zero or less.
        if (duration <= 0 || width <= 2 * margin) return false
        // Down, move and up events all place the cursor, so 83 px gives 2500 ms in the example
        // above. The result is clamped to the duration.
        indexTime = ((event.x - margin) / (width - 2 * margin) * duration).toInt().coerceIn(0, duration)
        invalidate()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // Cancel is reported like release, so the caller gets the last cursor position in
                // both cases.
                listener?.onScrollCursor(info())
            }
        }
        return true
    }
}
