/*
 * Draws a round start button: a pink radial glow filling the view's width, a white disc over it
 * and the ic_start bitmap in the centre. Construction sets up both paints, loads the bitmap and
 * starts a looping animator. Each animator update writes the glow's centre alpha and calls
 * invalidate, so onDraw rebuilds the gradient with the new alpha. The attach and detach hooks stop
 * the animator and start it again.
 */
package com.galvania.tecordtotext.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.utils.OtherUtils

class StartBtn @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val round_paint: Paint = Paint()
    private val round_paint_bg: Paint = Paint()
    /**
     * Centre alpha of the glow, moved between 50 and 255 by the animator.
     */
    private var alpha = 255
    private val color = arrayOf(Color.argb(255, 245, 100, 145))
    var radialGradient: RadialGradient? = null
    var bit: Bitmap? = null
    // The glow animator from start(), cancelled while the view is detached and started again when
    // it is attached.
    private var valueAnimator: ValueAnimator? = null
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The centre and radius come from the current size, and the radius uses width only. With a
        // width of 200, the gradient goes from the current alpha at the centre to fully
        // transparent at radius 100.
        radialGradient = RadialGradient(width / 2f, height / 2f, width / 2f
            , Color.argb(alpha, 245, 100, 145), Color.argb(0, 245, 100, 145), Shader.TileMode.CLAMP)
        round_paint_bg.shader = radialGradient
        canvas?.drawCircle(width / 2f, height / 2f, width / 2f, round_paint_bg)
        // The disc radius is 0.4 × width, 80 for a width of 200, so a 20-pixel ring of glow shows
        // around it.
        canvas?.drawCircle(width / 2f, height / 2f, width * 0.8f / 2f, round_paint)
        // The icon is drawn only when getBitmap returned one.
        if (bit != null) {
            // Centres the icon: a 200-wide view and a 48-wide bitmap give a left offset of 76.
            canvas?.drawBitmap(bit!!, (width - bit!!.width) / 2f, (height - bit!!.height) / 2f, null)
        }
    }

    init {
        round_paint.color = Color.WHITE
        round_paint.style = Paint.Style.FILL
        round_paint.isAntiAlias = true
        round_paint_bg.style = Paint.Style.FILL
        round_paint_bg.isAntiAlias = true
        bit = OtherUtils.getBitmap(context, R.drawable.ic_start)
        // The glow starts pulsing from construction, before the view is attached.
        start()
    }

    // Pulses the glow alpha 50 -> 255 -> 50 for as long as the view is attached.
    private fun start() {
        // With a linear 3000 ms cycle, alpha reaches 255 at 1500 ms and returns to 50 at 3000 ms,
        // then the cycle repeats.
        val valueAnimator = ValueAnimator.ofInt(50, 255, 50)
        this.valueAnimator = valueAnimator
        valueAnimator.duration = 3000
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            alpha = value
            invalidate()
        }
        valueAnimator.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view attached again after a detach pulses again.
        if (valueAnimator?.isStarted == false) valueAnimator?.start()
    }

    override fun onDetachedFromWindow() {
        // The infinite animator would otherwise run on, holding the view and its context.
        valueAnimator?.cancel()
        super.onDetachedFromWindow()
    }
}
