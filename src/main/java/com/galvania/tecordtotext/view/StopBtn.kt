/*
 * Draws the stop counterpart of StartBtn with the same glow, disc and centred icon, using ic_stop.
 * Nothing here changes the glow alpha, so the glow stays faint and static.
 */
package com.galvania.tecordtotext.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.utils.OtherUtils

class StopBtn @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val round_paint: Paint = Paint()
    private val round_paint_bg: Paint = Paint()
    /**
     * Fixed at 50 because no code here changes it.
     */
    private var alpha = 50
    var radialGradient: RadialGradient? = null
    var bit: Bitmap? = null
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Rebuilt on every draw, so the glow follows size changes. Its radius is half the width.
        radialGradient = RadialGradient(width / 2f, height / 2f, width / 2f
            , Color.argb(alpha, 245, 100, 145), Color.argb(0, 245, 100, 145), Shader.TileMode.CLAMP)
        round_paint_bg.shader = radialGradient
        canvas?.drawCircle(width / 2f, height / 2f, width / 2f, round_paint_bg)
        canvas?.drawCircle(width / 2f, height / 2f, width * 0.8f / 2f, round_paint)
        // Unlike StartBtn, this has no null check, so a null bitmap from getBitmap throws here.
        canvas?.drawBitmap(bit!!, (width - bit!!.width) / 2f, (height - bit!!.height) / 2f, null)
    }

    init {
        round_paint.color = Color.WHITE
        round_paint.style = Paint.Style.FILL
        round_paint.isAntiAlias = true
        round_paint_bg.style = Paint.Style.FILL
        round_paint_bg.isAntiAlias = true
        bit = OtherUtils.getBitmap(context, R.drawable.ic_stop)
    }
}
