/*
 * Draws a thin horizontal progress bar along the top of the view, with a percentage label under
 * the end of the filled part. Setting progress clamps it to 0..100 and invalidates the view.
 * onDraw derives the fill width and the label position from progress on every draw. The bar height
 * is fixed at 4 dp, set in onSizeChanged.
 */
package com.galvania.tecordtotext.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.elmemex.base.util.DeviceUtils

class ScanProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : View(context, attrs, defStyleAttr) {

    private var xValue: Float = 0f



    private val progressColor by lazy { Color.parseColor("#F56491") }
    private val bgColor by lazy { Color.parseColor("#F4F5F9") }
    private val textColor by lazy { Color.parseColor("#0c0c0c") }
    private val bgPaint = Paint()
    private val paint = Paint()
    private val textPaint = Paint()
    private var margin = 2f
    /**
     * Values below 0 become 0 and values above 100 become 100, while an unchanged value skips the
     * redraw.
     */
    var progress: Int = 0
        set(value) {
            if (field == value) return
            var outpro = value
            if (outpro < 0) {
                outpro = 0
            }
            if (outpro > 100) {
                outpro = 100
            }
            field = outpro
            invalidate()
        }
    private var progressHeight = 0f

    init {
        bgPaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = bgColor
        }
        paint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = progressColor
        }
        textPaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = textColor
            textSize = DeviceUtils.dp2pxF(context, 15f)
        }


    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Set here rather than at construction; the value depends only on density, not on w or h.
        progressHeight = DeviceUtils.dp2pxF(context, 4f)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The product is an Int and the division is a float: width 333 at progress 33 gives 10989
        // / 100f = 109.89 px.
        xValue = (width * progress / 100f)
        canvas?.drawRect(0f, 0f, width.toFloat(), progressHeight, bgPaint)
        canvas?.drawRect(0f, 0f, xValue, progressHeight, paint)
        val text = "$progress%"
        val tWidth = getStringWidth(text, textPaint)
        // Centers the label on the fill's end, then clamps it inside the view. For example, width
        // 300, a label 30 wide and progress 100 give 285. That overflows (285 + 30 > 300), so the
        // label is moved to 270.
        var xText = xValue - tWidth / 2
        if (xText < 0) {
            xText = 0f
        } else if (xText + tWidth > width) {
            xText = (width - tWidth).toFloat()
        }
        // The baseline sits below the bar by a 2 dp gap plus the label's measured bounds height,
        // so the glyphs hang under the bar.
        canvas?.drawText(text, xText, progressHeight + DeviceUtils.dp2pxF(context, margin) + getStringHeight(text, textPaint), textPaint)
    }

    /**
     * Both helpers measure tight glyph bounds via getTextBounds, which can differ from the text's
     * advance width.
     */
    private fun getStringHeight(string: String, paint: Paint): Int {
        val rect = Rect()
        paint.getTextBounds(string, 0, string.length, rect)
        return rect.height()
    }

    private fun getStringWidth(string: String, paint: Paint): Int {
        val rect = Rect()
        paint.getTextBounds(string, 0, string.length, rect)

        return rect.width()
    }
}
