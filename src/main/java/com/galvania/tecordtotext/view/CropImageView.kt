/*
 * Displays a bitmap fit-centred in the view, lets the user drag the four corners of a crop
 * rectangle, then cuts that region out of the bitmap. setImageToCrop must run first, because it
 * stores the bitmap and resets the rectangle to the bitmap's full bounds; crop() throws until it
 * has. The rectangle is held in bitmap pixels. toView() maps it to view pixels for drawing and
 * hit-testing, and its inverse maps drags back. onTouchEvent picks a corner on ACTION_DOWN,
 * reshapes the rectangle on each ACTION_MOVE and triggers onDraw.
 */
package com.galvania.tecordtotext.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows a bitmap with a crop rectangle the user drags by its corners. The rectangle starts as the
 * whole bitmap and is kept in bitmap pixels, so crop() cuts exactly the marked region.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var bitmap: Bitmap? = null
    private val cropRect = RectF()
    private val density = resources.displayMetrics.density
    private val touchRadius = 24 * density
    private val handleRadius = 6 * density
    /**
     * Smallest crop side, in bitmap pixels and not scaled by density; a dragged corner keeps each
     * side at least this long.
     */
    private val minSize = 16f

    // Index of the dragged corner: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none.
    private var corner = -1

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = Color.parseColor("#09C1CE")
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#09C1CE")
    }
    private val maskPaint = Paint().apply { color = Color.parseColor("#80000000") }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setImageToCrop(bitmap: Bitmap) {
        this.bitmap = bitmap
        cropRect.set(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        setImageBitmap(bitmap)
    }

    fun canRightCrop(): Boolean = bitmap != null && cropRect.width() >= 1 && cropRect.height() >= 1

    fun crop(): Bitmap {
        val source = bitmap ?: throw IllegalStateException("no image to crop")
        // toInt() truncates, and the clamps keep at least one pixel each way. With a
        // 100-pixel-wide bitmap and left at 99.7, left becomes 99 and right is held in 100..100,
        // giving a 1-pixel column. Since left is at most width - 1, the range for right is never
        // empty.
        val left = cropRect.left.toInt().coerceIn(0, source.width - 1)
        val top = cropRect.top.toInt().coerceIn(0, source.height - 1)
        val right = cropRect.right.toInt().coerceIn(left + 1, source.width)
        val bottom = cropRect.bottom.toInt().coerceIn(top + 1, source.height)
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top)
    }

    /** Bitmap pixels to view pixels: the ImageView's fit-centre matrix plus the padding. */
    private fun toView(): Matrix = Matrix(imageMatrix).apply {
        // imageMatrix places the bitmap within the padded content area, so the padding offset is
        // added to reach the coordinates that the canvas and touch events use.
        postTranslate(paddingLeft.toFloat(), paddingTop.toFloat())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap == null) return
        // Both the crop rectangle and the whole bitmap are mapped to view pixels, so the mask
        // covers only the image and not the empty space around it.
        val r = RectF(cropRect).also { toView().mapRect(it) }
        val image = RectF(0f, 0f, bitmap!!.width.toFloat(), bitmap!!.height.toFloat()).also { toView().mapRect(it) }
        // Dims the image outside the rectangle.
        canvas.drawRect(image.left, image.top, image.right, r.top, maskPaint)
        // The top and bottom bands span the image's full width, while the side bands span only the
        // rectangle's height, so no area is dimmed twice.
        canvas.drawRect(image.left, r.bottom, image.right, image.bottom, maskPaint)
        canvas.drawRect(image.left, r.top, r.left, r.bottom, maskPaint)
        canvas.drawRect(r.right, r.top, image.right, r.bottom, maskPaint)
        canvas.drawRect(r, linePaint)
        for (p in corners(r)) canvas.drawCircle(p[0], p[1], handleRadius, handlePaint)
    }

    private fun corners(r: RectF) = arrayOf(
        floatArrayOf(r.left, r.top), floatArrayOf(r.right, r.top),
        floatArrayOf(r.right, r.bottom), floatArrayOf(r.left, r.bottom)
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val source = bitmap ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val r = RectF(cropRect).also { toView().mapRect(it) }
                // indexOfFirst gives -1 when no handle is within touchRadius. When handles overlap
                // on a small rectangle, the lowest index wins, which puts top-left first.
                corner = corners(r).indexOfFirst {
                    Math.hypot((it[0] - event.x).toDouble(), (it[1] - event.y).toDouble()) <= touchRadius
                }
                // Returning false for a touch away from the handles declines the gesture, so this
                // view gets no MOVE or UP for it.
                return corner >= 0
            }
            MotionEvent.ACTION_MOVE -> {
                if (corner < 0) return false
                val inverse = Matrix()
                toView().invert(inverse)
                val p = floatArrayOf(event.x, event.y).also { inverse.mapPoints(it) }
                val x = p[0].coerceIn(0f, source.width.toFloat())
                val y = p[1].coerceIn(0f, source.height.toFloat())
                // The dragged corner stops minSize bitmap pixels short of the opposite sides.
                when (corner) {
                    // Each case moves only the two sides that meet at the dragged corner, with the
                    // touch already mapped into bitmap pixels and clamped to the bitmap. For
                    // top-left with right at 200, an x of 195 gives left = min(195, 184) = 184.
                    0 -> cropRect.set(minOf(x, cropRect.right - minSize), minOf(y, cropRect.bottom - minSize), cropRect.right, cropRect.bottom)
                    1 -> cropRect.set(cropRect.left, minOf(y, cropRect.bottom - minSize), maxOf(x, cropRect.left + minSize), cropRect.bottom)
                    2 -> cropRect.set(cropRect.left, cropRect.top, maxOf(x, cropRect.left + minSize), maxOf(y, cropRect.top + minSize))
                    3 -> cropRect.set(minOf(x, cropRect.right - minSize), cropRect.top, cropRect.right, maxOf(y, cropRect.top + minSize))
                }
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasDragging = corner >= 0
                corner = -1
                // Consumes the end of a gesture only when it was a corner drag. Clearing the
                // corner makes any later MOVE without a new DOWN return false.
                return wasDragging
            }
        }
        return super.onTouchEvent(event)
    }
}
