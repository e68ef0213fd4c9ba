/*
 * Draws a timeline with a selected range and a play cursor, and turns touches into times. timeToPx
 * and pxToTime map linearly between ms and the track, which is inset by the thumb radius on each
 * side. A touch down picks the nearest handle within touchSlop, later moves update its time, and
 * move() keeps the start thumb at or before the end thumb. Thumb changes are reported on every
 * move. Cursor drags are reported only on release or cancel.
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
import kotlin.math.abs

/**
 * Audio-cutting timeline: a bar over the duration, two thumbs bounding the range to keep and a
 * play cursor. Dragging a thumb reports onScrollThumb, dragging the cursor reports onScrollCursor
 * when released; updateCursor also reports onScrollThumb so the caller sees the cursor pass the
 * end thumb. Times are in ms, positions in px from the view's left edge.
 */
class AudioEditView @JvmOverloads constructor(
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

    /**
     * Converts the dp sizes below to px.
     */
    private val density = resources.displayMetrics.density
    private val thumbRadius = 8 * density
    /**
     * A touch must land within this many px of a thumb or the cursor to grab it.
     */
    private val touchSlop = 24 * density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E4E6EE") }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#F56491") }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#D81B60") }
    private val cursorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#1E88E5")
        strokeWidth = 2 * density
    }

    private var listener: OnScrollListener? = null
    private var duration = 0
    private var startTime = 0
    private var endTime = 0
    private var indexTime = 0

    /** 0 none, 1 start thumb, 2 end thumb, 3 cursor. */
    private var dragging = 0

    fun setOnScrollListener(l: OnScrollListener) {
        listener = l
    }

    /** Selects the whole length and puts the cursor at 0. */
    fun setDuration(durationMs: Int) {
        // A negative duration becomes 0, which disables touches and updateCursor.
        duration = durationMs.coerceAtLeast(0)
        startTime = 0
        endTime = duration
        indexTime = 0
        invalidate()
        listener?.onScrollThumb(info())
    }

    fun updateCursor(positionMs: Int) {
        // While the user drags the cursor, playback updates are ignored, so the cursor stays under
        // the finger.
        if (dragging == 3 || duration <= 0) return
        indexTime = positionMs.coerceIn(0, duration)
        invalidate()
        listener?.onScrollThumb(info())
    }

    /**
     * The track is inset by the thumb radius, so thumbs at 0 and at the full duration are drawn
     * whole.
     */
    private val trackLeft get() = thumbRadius
    private val trackRight get() = width - thumbRadius

    /**
     * With a width of 316 px at density 1, the track runs from 8 to 308. Time 5000 of 10000 then
     * maps to 8 + 300 × 5000 / 10000 = 158.
     */
    private fun timeToPx(time: Int): Float =
        if (duration <= 0) trackLeft else trackLeft + (trackRight - trackLeft) * time / duration

    private fun pxToTime(x: Float): Int {
        // Before layout, the width is 0 and the track span is not positive, so every x maps to 0
        // instead of dividing by it.
        if (trackRight <= trackLeft) return 0
        // This inverts timeToPx, so 158 px gives 5000 ms in the example above. Touches beyond
        // either end clamp to 0 or the duration.
        return ((x - trackLeft) / (trackRight - trackLeft) * duration).toInt().coerceIn(0, duration)
    }

    private fun info() = ScrollInfo(
        startTime, endTime, timeToPx(startTime), timeToPx(endTime), timeToPx(indexTime), indexTime
    )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height / 2f
        val half = 6 * density
        // The bar, the selected range, the thumbs and then the cursor are drawn in that order, so
        // the cursor stays on top.
        canvas.drawRect(trackLeft, cy - half, trackRight, cy + half, barPaint)
        val s = timeToPx(startTime)
        val e = timeToPx(endTime)
        canvas.drawRect(s, cy - half, e, cy + half, rangePaint)
        canvas.drawCircle(s, cy, thumbRadius, thumbPaint)
        canvas.drawCircle(e, cy, thumbRadius, thumbPaint)
        val c = timeToPx(indexTime)
        canvas.drawLine(c, 0f, c, height.toFloat(), cursorPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the gesture to the parent until a duration is set.
        if (duration <= 0) return false
        val x = event.x
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The nearest of the two thumbs and the cursor within reach is taken; thumbs win a tie.
                val ds = abs(x - timeToPx(startTime))
                val de = abs(x - timeToPx(endTime))
                val dc = abs(x - timeToPx(indexTime))
                val min = minOf(ds, de, dc)
                dragging = when {
                    min > touchSlop -> 0
                    dc < ds && dc < de -> 3
                    // When the thumbs overlap, ds equals de, and the side of the touch decides
                    // which one moves. With both at 300 px, a touch at 295 px takes the start
                    // thumb and a touch at 305 px takes the end thumb.
                    ds < de || (ds == de && x < timeToPx(startTime)) -> 1
                    else -> 2
                }
                // Returning false on ACTION_DOWN means the rest of this gesture is not delivered
                // to the view.
                if (dragging == 0) return false
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> move(x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The final finger position is applied before the drag ends and the cursor is
                // reported.
                move(x)
                if (dragging == 3) listener?.onScrollCursor(info())
                // Clearing the drag lets updateCursor move the cursor again.
                dragging = 0
            }
        }
        return true
    }

    private fun move(x: Float) {
        val time = pxToTime(x)
        when (dragging) {
            // Each thumb is clamped by the other, so startTime ≤ endTime always holds.
            1 -> startTime = time.coerceAtMost(endTime)
            2 -> endTime = time.coerceAtLeast(startTime)
            // The cursor can be dragged anywhere in the duration, including outside the selected
            // range.
            3 -> indexTime = time
            else -> return
        }
        invalidate()
        // Cursor moves are reported only once, when the drag ends.
        if (dragging != 3) listener?.onScrollThumb(info())
    }
}
